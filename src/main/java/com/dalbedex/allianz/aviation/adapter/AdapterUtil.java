package com.dalbedex.allianz.aviation.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.util.List;

/**
 * Class encapsulates logic for creating {@link SimpleCursorAdapter}
 *
 */
public class AdapterUtil {

    //bindings for listview home elements
    private static final String[] BIND_FROM_HOME = new String[] { "title", "sub_title", "image" };
    private static final int[] BIND_TO_HOME = new int[] { R.id.list_item_title, R.id.list_item_subtitle, R.id.list_item_thumbnail};
    //bindings for listview content elements
    private static final String[] BIND_FROM = new String[] { "title", "image"};
    private static final int[] BIND_TO = new int[] { R.id.list_item_title, R.id.list_item_thumbnail};

    /**
     * Creates {@link SimpleCursorAdapter} for home list elements with title, subtitle and icon
     */
    public static SimpleCursorAdapter createHomeCursorAdapter(Context context , List<TypedArray> data) {
        // Column numbers in the binder are cursor column indices from getHomeItemCursor: 0 _id, 1
        // title, 2 sub_title, 3 image, 4 background, 5 color.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.home_list_item_layout, getHomeItemCursor(data), BIND_FROM_HOME, BIND_TO_HOME, 0);

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            //Setting the image resource
            //Setting the text/title

            @Override
            public boolean setViewValue(View v, Cursor c, int col) {
                // col is the cursor column index of the bound field, not its position in
                // BIND_FROM_HOME.
                switch(col) {
                    case 1:
                        TextView title = (TextView) v;
                        title.setText(c.getString(col));
                        // Column 5 is bound to no view, so the text colour is applied here while
                        // binding the title.
                        title.setTextColor(c.getInt(5));
                        return true;
                    case 2:
                        TextView sub_title = (TextView) v;
                        sub_title.setText(c.getString(col));
                        return true;
                    case 3:
                        ImageView thumbnail = (ImageView) v;
                        thumbnail.setImageResource(c.getInt(col));
                        // The background goes on the thumbnail's parent, so the layout must keep
                        // the thumbnail as a direct child of a LinearLayout, or this cast throws.
                        LinearLayout item_layout_home = (LinearLayout) thumbnail.getParent();
                        item_layout_home.setBackgroundResource(c.getInt(4));
                        return true;
                }
                // Returning false leaves the column to the adapter's default binding.
                return false;
            }
        });

        return adapter;
    }

    private static MatrixCursor getHomeItemCursor(List<TypedArray> data) {

        // CursorAdapter needs a column named "_id". The column order fixes the indices used by the
        // binder above.
        MatrixCursor resC = new MatrixCursor(new String[]{"_id", "title", "sub_title","image", "background", "color"});

        int i = 0;

        for(TypedArray dataRow: data) {
            // Each TypedArray holds title, subtitle, image, background and colour at indices 0 to
            // 4. A missing resource gives -1, and a missing colour gives black. _id is the row's
            // list position: 0, 1, 2 and so on.
            resC.addRow(new Object[] { i, dataRow.getString(0), dataRow.getString(1), dataRow.getResourceId(2, -1), dataRow.getResourceId(3,-1), dataRow.getColor(4, Color.BLACK)} );
            i++;
        }

        return resC;
    }

    /**Creates simple cursor adapter for one line elements with title and one icon
     */
    public static SimpleCursorAdapter createSingleCursorAdapter(Context context , List<TypedArray> data) {
        // Cursor columns here are 0 _id, 1 title, 2 image, 3 background, which is why the binder
        // reads the background from column 3.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.list_item_layout, getSingleItemCursor(data), BIND_FROM, BIND_TO, 0);

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            //Setting the image resource

            @Override
            public boolean setViewValue(View v, Cursor c, int col) {
                switch(col) {
                    case 1:
                        TextView title = (TextView) v;
                        title.setText(c.getString(col));
                        return true;
                    case 2:
                        ImageView thumbnail = (ImageView) v;
                        thumbnail.setImageResource(c.getInt(col));
                        LinearLayout item_layout = (LinearLayout) thumbnail.getParent();
                        item_layout.setBackgroundResource(c.getInt(3));
                        return true;
                }
                return false;
            }
        });

        return adapter;
    }

    private static MatrixCursor getSingleItemCursor(List<TypedArray> data) {
        MatrixCursor resC = new MatrixCursor(new String[]{"_id", "title","image", "background"});

        int i = 0;

        for(TypedArray dataRow: data) {
            // TypedArray indices are 0 title, 1 image and 2 background. A missing resource gives
            // -1.
            resC.addRow(new Object[] { i, dataRow.getString(0), dataRow.getResourceId(1, -1), dataRow.getResourceId(2,-1)} );
            i++;
        }
        return resC;
    }

    /**Creates simple cursor adapter for one line elements with title and one icon
     * input data is a list of string arrays holding title, image resource name and background resource name
     */
    public static SimpleCursorAdapter createSingleCursorAdapterStringArray(Context context , List<String[]> data) {
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.list_item_layout, getItemCursorStringArray(data,context), BIND_FROM, BIND_TO, 0);

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            //Setting the image resource

            @Override
            public boolean setViewValue(View v, Cursor c, int col) {
                switch(col) {
                    case 1:
                        TextView title = (TextView) v;
                        title.setText(c.getString(col));
                        return true;
                    case 2:
                        ImageView thumbnail = (ImageView) v;
                        thumbnail.setImageResource(c.getInt(col));
                        LinearLayout item_layout = (LinearLayout) thumbnail.getParent();
                        item_layout.setBackgroundResource(c.getInt(3));
                        return true;
                }
                return false;
            }
        });


        return adapter;
    }

    private static MatrixCursor getItemCursorStringArray(List<String[]> data, Context context) {
        MatrixCursor resC = new MatrixCursor(new String[]{"_id", "title","image", "background"});

        int i = 0;

        // a new MatrixCursor is assembled with the integer ids of the image resources
        for(String[] dataRow: data) {
            // With a null type, the name must carry its own type, as in "drawable/name".
            // getIdentifier returns 0 when nothing matches.
            LogUtils.d("cursor create: ", dataRow[1]+ " -> " + context.getResources().getIdentifier(dataRow[1], null,"com.dalbedex.allianz.aviation"));
            // Each row needs at least three entries, or this indexing throws.
            resC.addRow(new Object[] { i, dataRow[0], context.getResources().getIdentifier(dataRow[1], null,"com.dalbedex.allianz.aviation"), context.getResources().getIdentifier(dataRow[2], null,"com.dalbedex.allianz.aviation") } );
            i++;
        }
        return resC;
    }

    /**Creates simple cursor adapter for note elements with title, subtitle and one icon
     * input data is a list of string arrays holding title, image resource name, background resource name and subtitle
     */
    public static SimpleCursorAdapter createNotesCursorAdapter(Context context , List<String[]> data) {
        // These locals shadow the static bindings. Column 4, subtitle, falls through the binder
        // and gets the default text binding.
        String[] BIND_FROM = new String[] { "title", "image", "subtitle"};
        int[] BIND_TO = new int[] { R.id.list_item_title, R.id.list_item_thumbnail, R.id.list_item_subtitle};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.documentsafe_notes_list_item_layout, getNotesItemCursorStringArray(data,context), BIND_FROM, BIND_TO, 0);

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            //Setting the image resource

            @Override
            public boolean setViewValue(View v, Cursor c, int col) {
                switch(col) {
                    case 1:
                        TextView title = (TextView) v;
                        title.setText(c.getString(col));
                        return true;
                    case 2:
                        ImageView thumbnail = (ImageView) v;
                        thumbnail.setImageResource(c.getInt(col));
                        LinearLayout item_layout = (LinearLayout) thumbnail.getParent();
                        item_layout.setBackgroundResource(c.getInt(3));
                        return true;
                }
                return false;
            }
        });


        return adapter;
    }

    private static MatrixCursor getNotesItemCursorStringArray(List<String[]> data, Context context) {
        // Columns are 0 _id, 1 title, 2 image, 3 background, 4 subtitle. The binder reads the
        // background from index 3.
        MatrixCursor resC = new MatrixCursor(new String[]{"_id", "title","image", "background", "subtitle"});

        int i = 0;

        // a new MatrixCursor is assembled with the integer ids of the image resources
        for(String[] dataRow: data) {
            LogUtils.d("cursor create: ", dataRow[1]+ " -> " + context.getResources().getIdentifier(dataRow[1], null,"com.dalbedex.allianz.aviation"));
            // Each row needs at least four entries: title, image name, background name and
            // subtitle.
            resC.addRow(new Object[] { i, dataRow[0], context.getResources().getIdentifier(dataRow[1], null,"com.dalbedex.allianz.aviation"), context.getResources().getIdentifier(dataRow[2], null,"com.dalbedex.allianz.aviation"), dataRow[3]} );
            i++;
        }
        return resC;
    }

}
