package hima.app.alpaga.mamatomo.data.food;

import java.util.ArrayList;
import java.util.List;

/**
 * A meal: the child's age, the meal type, the food elements that were filled in, a name and a
 * picture id. The date is set when the meal is made; the list is ordered by it.
 */
public class Repas {

  public String age;
  public String type;
  public long date;
  public ArrayList<Food> elements = new ArrayList<>();
  public String foodName;
  public String foodPicture;
  public String userID;
  /**
   * The database key, set when the meal is read back.
   */
  public String id;

  /**
   * Empty constructor for the database.
   */
  public Repas() {
  }

  public Repas(String age, String type) {
    this.age = age;
    this.type = type;
    // Set only here, so a meal read back from the database keeps its stored date.
    date = System.currentTimeMillis();
  }

  /**
   * Keeps the elements whose amount was filled in.
   */
  public void addElement(List<Food> list) {
    for (Food food : list) {
      if (food.amount > 0) {
        // The same Food objects are kept, not copies; amounts of 0 or below are dropped.
        elements.add(food);
      }
    }
  }

  public String getType() {
    return type;
  }

  public long getDate() {
    return date;
  }

  /**
   * This is the live list, not a copy.
   */
  public ArrayList<Food> getUsedFood() {
    return elements;
  }
}
