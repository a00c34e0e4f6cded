/*
 * Read-only rows for the elements of a saved meal. Each row shows a Food's name and its amount as
 * plain text, with no input and no watcher. The caller's list is held without copying, so the row
 * count follows that list.
 */
package hima.app.alpaga.mamatomo.tool.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hima.app.alpaga.mamatomo.R;
import hima.app.alpaga.mamatomo.data.food.Food;

import java.util.ArrayList;

/**
 * The elements of a saved meal, each with its name and the amount given.
 */
public class ElementSimpleRecyclerViewAdapter extends RecyclerView.Adapter<ElementSimpleRecyclerViewAdapter.ViewHolder> {

  private final ArrayList<Food> mValues;
  private final Context context;

  public ElementSimpleRecyclerViewAdapter(Context context, ArrayList<Food> items) {
    this.context = context;
    this.mValues = items;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_element_simple, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Food food = mValues.get(position);
    holder.name.setText(food.name);
    // String.valueOf is needed because setText with a bare int would be taken as a string resource
    // id. An amount of 0 shows as "0" here, not as an empty field.
    holder.amount.setText(String.valueOf(food.amount));
  }

  @Override
  public int getItemCount() {
    return mValues.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    public final TextView name;
    public final TextView amount;

    public ViewHolder(View view) {
      super(view);
      name = view.findViewById(R.id.elementName);
      amount = view.findViewById(R.id.elementAmount);
    }
  }
}
