/*
 * Builds a meal-entry screen: the age spinner picks which food elements are listed, and saving
 * turns the current selections into a `Repas` that is pushed under the user's food node in
 * Firebase. A child listener on that node, ordered by date, mirrors additions and removals into
 * `repasList`, which `RepasRecyclerViewAdapter` shows. Picking a picture compresses it, uploads it
 * to Firebase Storage and stores its generated name in `currentRepasId`. The next save then
 * records that name as the meal's picture. The listener is attached in `onCreateView` and detached
 * in `onDestroyView`, so both must run as a pair.
 */
package hima.app.alpaga.mamatomo.fragment;

import mibelio.chatapplib.data.Preferences;
import mibelio.chatapplib.tool.Buffer;
import mibelio.chatapplib.tool.ImageSelect;
import mibelio.chatapplib.tool.ImageTool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import hima.app.alpaga.mamatomo.R;
import hima.app.alpaga.mamatomo.data.food.Food;
import hima.app.alpaga.mamatomo.data.food.Repas;
import hima.app.alpaga.mamatomo.tool.food.ElementRecyclerViewAdapter;
import hima.app.alpaga.mamatomo.tool.food.RepasRecyclerViewAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class FoodFragment extends Fragment {

  private static final String ARG_COLUMN_COUNT = "column-count";
  private Spinner ageSpinner;
  private Spinner typeSpinner;
  private ElementRecyclerViewAdapter elementAdapter;
  private ArrayList<Food> elementList;
  private EditText foodNameTextView;
  private ArrayList<Repas> repasList;
  private RepasRecyclerViewAdapter repasAdapter;
  private DatabaseReference userFoodRef;
  /**
   * Holds "0" until an image upload begins, and the list adapter treats "0" as "no picture". After
   * a pick it holds the generated image name, which every later save reuses.
   */
  private String currentRepasId = "0";
  private ImageView repasImageView;
  private ChildEventListener childEventListener;


  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public FoodFragment() {
  }

  public static FoodFragment newInstance(int columnCount) {
    FoodFragment fragment = new FoodFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_COLUMN_COUNT, columnCount);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      getArguments().getInt(ARG_COLUMN_COUNT);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_food, container, false);
    setHasOptionsMenu(true);

    ageSpinner = view.findViewById(R.id.ageSelect);
    typeSpinner = view.findViewById(R.id.typeSpinner);
    foodNameTextView = view.findViewById(R.id.foodNameEditText);
    RecyclerView element_list = view.findViewById(R.id.elementList);

    Button buttonSave = view.findViewById(R.id.saveButton);
    Button buttonImage = view.findViewById(R.id.pictureButton);
    repasImageView = view.findViewById(R.id.repasImageView);

    RecyclerView repas_list = view.findViewById(R.id.repasList);


    elementList = new ArrayList<>();
    repasList = new ArrayList<>();
    elementAdapter = new ElementRecyclerViewAdapter(getContext(), elementList);
    element_list.setLayoutManager(new LinearLayoutManager(getContext()));
    element_list.setAdapter(elementAdapter);
    elementAdapter.notifyDataSetChanged();

    repasAdapter = new RepasRecyclerViewAdapter(getContext(), repasList);
    repas_list.setLayoutManager(new LinearLayoutManager(getContext()));
    repas_list.setAdapter(repasAdapter);

    // Database path of this user's meals, built from `Preferences.id` at view creation. Saves, the
    // listener and its removal all use this one reference.
    userFoodRef = FirebaseDatabase.getInstance().getReference(Preferences.APPBASENAME + "/food/" + Preferences.id);

    buttonSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Toast.makeText(getContext(), R.string.save, Toast.LENGTH_SHORT).show();
        // Spinner selections are read as their display text, so the saved age and type are the
        // visible labels, not positions.
        Repas repas = new Repas(ageSpinner.getSelectedItem().toString(), typeSpinner.getSelectedItem().toString());
        // Copies the element list as it stands, with whatever values the element adapter has let
        // the user set.
        repas.addElement(elementList);
        repas.foodName = foodNameTextView.getText().toString();
        repas.foodPicture = currentRepasId;
        repas.userID = Preferences.id;
        // `push()` makes a new time-ordered key for each save, so saving twice creates two meals.
        // The key comes back through `onChildAdded`, which adds the entry to the list.
        userFoodRef.push().setValue(repas);
      }
    });

    buttonImage.setOnClickListener(new ImageSelect(this, 0));

    ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each new age position reloads the element list from the resource arrays at that same
        // index.
        setElements(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    childEventListener = new ChildEventListener() {
      @Override
      public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
        Log.i("Database", "getValue:" + dataSnapshot);
        try {
          String key = dataSnapshot.getKey();
          Repas repas = dataSnapshot.getValue(Repas.class);
          repas.id = key;
          // Firebase delivers children in ascending `date` order, so inserting each one at index 0
          // shows the newest meal first. The snapshot key is copied into `repas.id` because
          // `onChildRemoved` and the adapter's delete both look meals up by it.
          repasList.add(0, repas);
          repasAdapter.notifyDataSetChanged();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
      }

      @Override
      public void onChildRemoved(DataSnapshot dataSnapshot) {
        Log.i("Database", "getValue:" + dataSnapshot);
        try {
          String key = dataSnapshot.getKey();
          Repas repas = null;
          // Finds the local meal whose id matches the removed key. When none matches, `repas`
          // stays null and the remove call changes nothing.
          for (Repas r : repasList) {
            if (r.id.equals(key)) {
              repas = r;
              break;
            }
          }
          repasList.remove(repas);
          repasAdapter.notifyDataSetChanged();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
      }

    };
    userFoodRef.orderByChild("date").addChildEventListener(childEventListener);

    return view;
  }

  @Override
  public void onDestroyView() {
    // Rebuilds the same date-ordered query so the listener added in `onCreateView` is detached.
    // Without this, later events would keep updating an adapter whose views are gone.
    userFoodRef.orderByChild("date").removeEventListener(childEventListener);
    super.onDestroyView();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent content) {
    super.onActivityResult(requestCode, resultCode, content);
    // A cancelled pick may carry no data in content.
    if (resultCode==Activity.RESULT_CANCELED) return;
    // The name joins the current `Date` text and the request code, so each pick gets a new storage
    // name. The name is set before the upload finishes, so a save made meanwhile already points at
    // it.
    currentRepasId = "repas-"+new Date()+requestCode;
    Uri selectedImage = content.getData();
    try {
      // Both a null bitmap and a missing user id stop the upload with an error toast, because the
      // storage path needs the user id.
      Bitmap bitmap = ImageTool.reduce(getContext(), selectedImage, 640);
      if (bitmap==null||Preferences.id==null) {
        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
        return;
      }
      StorageReference filepath = FirebaseStorage.getInstance().getReference().child
          (Buffer.getImageUrl(Preferences.id,currentRepasId));
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Encodes as WEBP at quality 70; these bytes are what get uploaded.
      bitmap.compress(Bitmap.CompressFormat.WEBP, 70, baos);
      byte[] data = baos.toByteArray();
      // Decodes the uploaded bytes back into a bitmap, so the preview shows exactly the compressed
      // image that was stored.
      final Bitmap bm = BitmapFactory.decodeByteArray(data,0,data.length);
      filepath.putBytes(data).addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception exception) {
          Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
        }
      }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
        @Override
        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
          Context context = getContext();
          // The upload can finish after the fragment has detached, when `getContext()` returns
          // null; returning then avoids touching the UI.
          if (context==null) return;
          try {
            Toast.makeText(context, R.string.sendedImage, Toast.LENGTH_LONG).show();
            repasImageView.setVisibility(View.VISIBLE);
            repasImageView.setImageBitmap(bm);
          } catch (Exception | Error e) {
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
            e.printStackTrace();
          }
        }
      });
    } catch (Exception | Error e) {
      Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }

  /**
   * Loads the element names, minimums and maximums for one age index from three parallel typed
   * arrays. Each outer array holds resource ids of inner arrays. An id of 0 (missing entry) leaves
   * that inner array empty. The loop reads the min and max arrays by the position of each name, so
   * those arrays must have at least as many entries as the names array. For example, names {a, b}
   * with mins {0, 1} and maxes {5, 9} produce Food(a, 0, 5) and Food(b, 1, 9).
   */
  private void setElements(int index) {
    TypedArray array = getResources().obtainTypedArray(R.array.elements);
    String[] elements = new String[]{};
    int id = array.getResourceId(index, 0);
    if (id > 0) {
      elements = getResources().getStringArray(id);
    }
    // Each `TypedArray` is recycled before the next is obtained, as the platform requires after
    // use.
    array.recycle();
    array = getResources().obtainTypedArray(R.array.elementMinValue);
    int[] minValue = new int[]{};
    id = array.getResourceId(index, 0);
    if (id > 0) {
      minValue = getResources().getIntArray(id);
    }
    array.recycle();
    array = getResources().obtainTypedArray(R.array.elementMaxValue);
    int[] maxValue = new int[]{};
    id = array.getResourceId(index, 0);
    if (id > 0) {
      maxValue = getResources().getIntArray(id);
    }
    array.recycle();
    // Clears the list in place because the adapter holds this same list object. Assigning a new
    // list would leave the adapter showing the old one.
    elementList.clear();
    for (int i = 0; i < elements.length; ++i) {
      elementList.add(new Food(elements[i], minValue[i], maxValue[i]));
    }
    elementAdapter.notifyDataSetChanged();
  }

}
