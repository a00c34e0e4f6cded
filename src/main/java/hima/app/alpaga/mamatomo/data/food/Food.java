package hima.app.alpaga.mamatomo.data.food;

/**
 * One food element of a meal: its name, the range advised per meal for the chosen age, and the
 * amount that the user fills in (0 while nothing is filled in).
 */
public class Food {

  public String name;
  /**
   * min and max are only shown as a range such as 50-80; amount is not checked against them.
   */
  public int min;
  public int max;
  public int amount;

  /**
   * Empty constructor for the database.
   */
  public Food() {
  }

  public Food(String name, int min, int max) {
    this.name = name;
    this.min = min;
    this.max = max;
  }
}
