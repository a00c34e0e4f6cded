/*
 * Binds a list of Food elements to rows showing each name, its advised range and an editable
 * amount, and writes whatever the user types straight back into that row's Food object. The
 * adapter keeps the caller's list itself, not a copy, so anyone reading the same list sees the
 * typed amounts. Each holder gets one TextWatcher when it is created. Binding only swaps the
 * holder's food, so the watcher follows the row as it is recycled.
 */
package hima.app.alpaga.mamatomo.tool.food;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hima.app.alpaga.mamatomo.R;
import hima.app.alpaga.mamatomo.data.food.Food;

import java.util.ArrayList;

/**
 * The food elements of the chosen age, each with its name, its advised range and an input for the
 * amount given.
 */
public class ElementRecyclerViewAdapter extends RecyclerView.Adapter<ElementRecyclerViewAdapter.ViewHolder> {

  /**
   * The caller's list: rows read names and ranges from these objects and write amounts into them.
   */
  private final ArrayList<Food> mValues;
  private final Context context;

  public ElementRecyclerViewAdapter(Context context, ArrayList<Food> items) {
    this.context = context;
    this.mValues = items;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_element, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // The element is set before the text, so the watcher writes to the element of this row.
    holder.food = mValues.get(position);
    holder.name.setText(holder.food.name);
    // The range shows as "min-max"; for example min 50 and max 80 gives "50-80".
    holder.range.setText(holder.food.min + "-" + holder.food.max);
    // An amount of 0 shows as an empty field. setText fires the watcher, and "" fails to parse, so
    // the amount stays 0. A bound amount of 25 writes 25 back unchanged.
    holder.amount.setText(holder.food.amount > 0 ? String.valueOf(holder.food.amount) : "");
  }

  @Override
  public int getItemCount() {
    return mValues.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    public final TextView name;
    public final TextView range;
    public final EditText amount;
    /**
     * The element this row currently shows; null until the first bind.
     */
    public Food food;

    public ViewHolder(View view) {
      super(view);
      name = view.findViewById(R.id.elementName);
      range = view.findViewById(R.id.elementRange);
      amount = view.findViewById(R.id.elementAmount);
      // Added once here rather than in onBindViewHolder, so a recycled row never carries two
      // watchers writing to different elements.
      amount.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          // Text changes before the first bind have no element to write to.
          if (food == null) return;
          try {
            // Text that is not an int, such as "" or a number beyond int range, falls to 0 below.
            food.amount = Integer.parseInt(s.toString());
          } catch (NumberFormatException e) {
            food.amount = 0;
          }
        }
      });
    }
  }
}
