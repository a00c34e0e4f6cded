/*
 * Shows the saved meals in a list and offers two actions on each row. A long press asks for
 * confirmation and then deletes the meal from the user's food node. The publish button posts the
 * meal to the shared wall. Each row holds its own nested list and adapter for the meal's food
 * elements, and these are refilled on every bind. Deletions are not applied to `mValues` here. The
 * list only changes when the caller's database listener reports the removal.
 */
package hima.app.alpaga.mamatomo.tool.food;

import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.tool.Buffer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import hima.app.alpaga.mamatomo.R;
import hima.app.alpaga.mamatomo.data.food.Food;
import hima.app.alpaga.mamatomo.data.food.Repas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RepasRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The caller's own list, not a copy, so the caller's additions and removals appear after it
   * notifies this adapter.
   */
  private final List<Repas> mValues;
  private final Context context;
  private final SimpleDateFormat sdf;
  private final DatabaseReference userFoodRef;

  public RepasRecyclerViewAdapter(Context context, List<Repas> items) {
    this.context = context;
    this.mValues = items;
    // Uses the date pattern from a string resource with the device locale, so dates follow the
    // app's translation.
    sdf = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
    // Same path as the fragment's meal node, fixed from `Preferences.id` when the adapter is
    // built. Deletes go here.
    userFoodRef = FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/food/" + Preferences.id);
  }

  @Override
  public int getItemViewType(int position) {
    // With one view type, every holder is a `ViewHolderGeneric`, which makes the cast in
    // `onBindViewHolder` valid.
    return 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repas, parent, false);
    return new ViewHolderGeneric(view);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder genericViewHolder, int position) {
    final Repas repas = mValues.get(position);
    final ViewHolderGeneric holder = (ViewHolderGeneric) genericViewHolder;
    holder.elementName.setText(repas.getType());
    holder.repasName.setText(repas.foodName);
    if (holder.repasImageView!=null) {
      // An empty name or "0" means the meal has no picture, so the image view stays hidden.
      if (!repas.foodPicture.isEmpty()&&!repas.foodPicture.equals("0")) {
        // Hidden until `Buffer` hands back a drawable, so a reused row does not stay visible while
        // the new image loads.
        holder.repasImageView.setVisibility(View.GONE);
        Buffer.getDrawable(context, Buffer.getImageUrl(repas.userID, repas.foodPicture),
            new Buffer.GetDrawable() {
          @Override
          public void getDrawableNow(Drawable d) {
            holder.repasImageView.setVisibility(View.VISIBLE);
            holder.repasImageView.setImageDrawable(d);
          }

          @Override
          public void getDrawableWait(Drawable d) {
            holder.repasImageView.setVisibility(View.VISIBLE);
            holder.repasImageView.setImageDrawable(d);
          }
        });
      } else {
        holder.repasImageView.setVisibility(View.GONE);
      }
    }
    holder.date.setText(sdf.format(repas.getDate()));
    holder.elementList.clear();
    // `getUsedFood()` replaces the row's element list in place, because the nested adapter holds
    // that list object.
    holder.elementList.addAll(repas.getUsedFood());
    holder.elementAdapter.notifyDataSetChanged();
    holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.remove)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(context, R.string.remove, Toast.LENGTH_SHORT).show();
                // Deletes only in Firebase. The row disappears once the fragment's
                // `onChildRemoved` updates the shared list.
                userFoodRef.child(repas.id).removeValue();
                // User clicked OK button
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
              }
            });
        builder.create().show();
        // Returning false leaves the long press unconsumed by this listener.
        return false;
      }
    });
    holder.buttonPublish.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Toast.makeText(context, R.string.publish, Toast.LENGTH_SHORT).show();
        // Each tap pushes a new wall message, so publishing twice posts twice.
        DatabaseReference wall = FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/wall/messages");
        Map<String, Object> map = new HashMap<>();
        map.put("userFireID", Preferences.id);
        map.put("userName", Preferences.userName);
        map.put("userPlace", Preferences.userPlace);
        map.put("userAge", Preferences.userAge);
        map.put("sex", Preferences.userSex);
        // The message is the image's storage path with an "IMG:" prefix. The meal name goes in
        // `imageMessage`.
        map.put("message", "IMG:"+Buffer.getImageUrl(repas.userID, repas.foodPicture));
        map.put("imageMessage", repas.foodName);
        // The key is added only for premium users; for others it is absent rather than false.
        if (Preferences.isPremium) map.put("premium", true);
        map.put("type", "food");
        map.put("lang", Locale.getDefault().getLanguage());
        // `ServerValue.TIMESTAMP` has the server fill in the time when it writes, not the device
        // clock.
        map.put("date", ServerValue.TIMESTAMP);
        wall.push().setValue(map);
      }
    });
  }

  @Override
  public int getItemCount() {
    return mValues.size();
  }

  /**
   * Holds the row's views and a private nested element list with its own adapter, created once per
   * holder and reused across binds.
   */
  public static class ViewHolderGeneric extends RecyclerView.ViewHolder {
    public final View mView;
    public final TextView elementName;
    public final TextView date;
    public final TextView repasName;
    public final ImageView repasImageView;
    public final RecyclerView elementRecycler;
    public final Button buttonPublish;
    public final ArrayList<Food> elementList;
    public final ElementSimpleRecyclerViewAdapter elementAdapter;

    public ViewHolderGeneric(View view) {
      super(view);
      mView = view;
      elementName = view.findViewById(R.id.elementName);
      repasName = view.findViewById(R.id.foodName);
      repasImageView = view.findViewById(R.id.repasImageView);
      date = view.findViewById(R.id.date);
      elementRecycler = view.findViewById(R.id.elementRecycler);
      elementList = new ArrayList<>();
      elementAdapter = new ElementSimpleRecyclerViewAdapter(view.getContext(), elementList);
      elementRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
      elementRecycler.setAdapter(elementAdapter);
      buttonPublish = view.findViewById(R.id.buttonPublish);
    }

  }
}
