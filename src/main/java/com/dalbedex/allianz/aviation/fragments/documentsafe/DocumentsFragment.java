/*
 * Lists stored documents from DocumentsRepository and opens DocumentFragment to add or edit one.
 * It passes along the secret key received from DocumentSafeFragment and the path of the
 * app-private "documents" directory. loadDocuments refreshes mDocuments from the repository and
 * rebuilds the adapter from it, so row positions index into that list. A long press offers delete,
 * which removes the document's image file and its repository record, then reloads.
 */
package com.dalbedex.allianz.aviation.fragments.documentsafe;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.adapter.AdapterUtil;
import com.dalbedex.allianz.aviation.data.BaseRepository;
import com.dalbedex.allianz.aviation.data.DocumentsRepository;
import com.dalbedex.allianz.aviation.fragments.documentsafe.entities.Document;
import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentsFragment extends ListFragment implements View.OnClickListener {

    private final String TAG = DocumentsFragment.class.getSimpleName();

    /**
     * Received in the "key" argument and only forwarded to DocumentFragment.
     */
    private String mSecretKey;

    /**
     * App-private directory in which image files are named after document ids.
     */
    private File mDocDir;

    private BaseRepository<Document> mDocumentsRepository;

    /**
     * Same order as the adapter rows, so a list position is also an index here; it must be
     * reloaded whenever the rows change.
     */
    private List<Document> mDocuments;


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Arguments are required; a fragment opened without them fails at this call.
        mSecretKey = getArguments().getString( "key" );
        mDocumentsRepository = new DocumentsRepository();

        LinearLayout mainLayout = (LinearLayout) inflater.inflate( R.layout.layout_with_text, container, false );
        ( (MainActivity) getActivity() ).getSupportActionBar().setTitle( R.string.documentsafe_documents_title );

        LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById( R.id.content_linearLayout );
        LinearLayout listLayout = (LinearLayout) inflater.inflate( R.layout.documentsafe_list_content_layout, contentPlace );
        View newButton = listLayout.findViewById( R.id.custom_button );
        newButton.setBackgroundResource( R.drawable.blue_gradient );
        ( (TextView) newButton.findViewById( R.id.custom_button_text ) ).setText( R.string.documentsafe_documents_add );
        ( (ImageView) newButton.findViewById( R.id.custom_button_thumbnail ) ).setImageResource( R.drawable.dokumentensafe_icon_adddoc );
        newButton.setOnClickListener( this );

        mDocDir = getActivity().getDir( "documents", Context.MODE_PRIVATE );
        loadDocuments();

        return mainLayout;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // The list view exists only once onCreateView has returned, so registration waits until
        // here.
        registerForContextMenu( getListView() );
    }

    private void loadDocuments() {
        List<String[]> dataArrays = new ArrayList<>();

        mDocuments = mDocumentsRepository.getAll();
        for ( Document document : mDocuments ) {
            // Each row holds the title, an icon drawable and a background drawable, in a fixed
            // column order.
            String[] dataRow = new String[]{ document.getTitle(), "@drawable/dokumentensafe_button_dokumente", "@drawable/list_item_background_inverse" };
            dataArrays.add( dataRow );
        }

        setListAdapter( AdapterUtil.createSingleCursorAdapterStringArray( getActivity(), dataArrays ) );
    }

    @Override
    public void onListItemClick( ListView l, View v, int position, long id ) {
        super.onListItemClick( l, v, position, id );

        Bundle extras = new Bundle();
        extras.putString( "title", getString( R.string.documentsafe_document_edit_title ) );
        extras.putString( "key", mSecretKey );
        // The path ends with a separator so the receiver can append a file name directly.
        extras.putString( "path", mDocDir.getAbsolutePath() + File.separator );
        extras.putLong( "id", mDocuments.get( position ).getId() );
        // edit true together with an id opens an existing record; onClick sends edit false and no
        // id.
        extras.putBoolean( "edit", true );

        MainActivity.loadFragment( DocumentFragment.class, extras, true );
    }

    @Override
    public void onClick( View v ) {
        Bundle extras = new Bundle();
        extras.putString( "title", getString( R.string.documentsafe_document_new_title ) );
        extras.putString( "key", mSecretKey );
        extras.putString( "path", mDocDir.getAbsolutePath() + File.separator );
        extras.putBoolean( "edit", false );

        MainActivity.loadFragment( DocumentFragment.class, extras, true );
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
        super.onCreateContextMenu( menu, v, menuInfo );
        menu.add( R.string.documentsafe_delete );
    }

    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        // The context menu has a single item, so any selection means delete.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = info.position;

        // Example: a document with id 7 maps to "<documents dir>/7_img". The file goes first,
        // while the id can still be read from mDocuments.
        File file = new File( mDocDir.getAbsolutePath() + File.separator + mDocuments.get( index ).getId() + "_img" );
        LogUtils.d( TAG, "Delete: File: " + file.getAbsolutePath() );
        file.delete();

        mDocumentsRepository.removeById( mDocuments.get( index ).getId() );

        // Reloading keeps mDocuments and the rows aligned after the removal.
        loadDocuments();

        return true;
    }


}
