/*
 * Lists notes from NotesRepository and opens NoteFragment to create a note or edit the tapped one.
 * It forwards the secret key from DocumentSafeFragment and the path of the app-private "notes"
 * directory. loadNotes refreshes mNotes and rebuilds the adapter, which keeps list positions
 * aligned with mNotes. A long press offers delete, which removes the repository record and
 * reloads.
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
import com.dalbedex.allianz.aviation.data.NotesRepository;
import com.dalbedex.allianz.aviation.fragments.documentsafe.entities.Note;
import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends ListFragment implements View.OnClickListener {


    private final String TAG = NotesFragment.class.getSimpleName();

    /**
     * Taken from the "key" argument and forwarded unchanged to NoteFragment.
     */
    private String mSecretKey;

    /**
     * Only passed on as "path"; NoteFragment logs it and does nothing else with it.
     */
    private File mNotesDir;

    private BaseRepository<Note> mNotesRepository;

    /**
     * Same order as the adapter rows, so list positions index into it.
     */
    private List<Note> mNotes;


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        mSecretKey = getArguments().getString( "key" );
        mNotesRepository = new NotesRepository();

        // Logs only whether a key arrived, never its value.
        LogUtils.d(TAG, "key set: " + ( mSecretKey != null ));

        LinearLayout mainLayout = (LinearLayout) inflater.inflate( R.layout.layout_with_text, container, false );
        ( (MainActivity) getActivity() ).getSupportActionBar().setTitle( R.string.documentsafe_notes_title );

        LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById( R.id.content_linearLayout );
        LinearLayout listLayout = (LinearLayout) inflater.inflate( R.layout.documentsafe_list_content_layout, contentPlace );
        View newButton = listLayout.findViewById( R.id.custom_button );
        newButton.setBackgroundResource( R.drawable.blue_gradient );
        ( (TextView) newButton.findViewById( R.id.custom_button_text ) ).setText( R.string.documentsafe_notes_add );
        ( (ImageView) newButton.findViewById( R.id.custom_button_thumbnail ) ).setImageResource( R.drawable.dokumentensafe_icon_addnote );
        newButton.setOnClickListener( this );

        mNotesDir = getActivity().getDir( "notes", Context.MODE_PRIVATE );
        loadNotes();

        return mainLayout;
    }


    private void loadNotes() {
        List<String[]> dataArrays = new ArrayList<>();

        mNotes = mNotesRepository.getAll();
        for ( Note note : mNotes ) {
            // Unlike document rows, a fourth column carries the note text, which
            // createNotesCursorAdapter receives along with the title, icon and background.
            String[] dataRow = new String[]{ note.getTitle(), "@drawable/dokumentensafe_button_notizen", "@drawable/list_item_background_inverse", note.getText() };
            dataArrays.add( dataRow );
        }

        setListAdapter( AdapterUtil.createNotesCursorAdapter( getActivity(), dataArrays ) );
    }


    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // Needs the list view, which exists only after onCreateView.
        registerForContextMenu( getListView() );
    }

    @Override
    public void onListItemClick( ListView l, View v, int position, long id ) {
        super.onListItemClick( l, v, position, id );

        Bundle extras = new Bundle();
        extras.putString( "title", getString( R.string.documentsafe_note_edit_title ) );
        extras.putString( "key", mSecretKey );
        extras.putString( "path", mNotesDir.getAbsolutePath() + File.separator );
        // The id makes NoteFragment load this note and save with the same id; onClick leaves it
        // out so a new note is created.
        extras.putLong( "id", mNotes.get( position ).getId() );

        MainActivity.loadFragment( NoteFragment.class, extras, true );
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
        super.onCreateContextMenu( menu, v, menuInfo );
        menu.add( R.string.documentsafe_delete );
    }

    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        // Only one menu item exists, so any selection deletes the pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = info.position;

        // Notes have no file to remove here, only the repository record.
        mNotesRepository.removeById( mNotes.get( index ).getId() );

        // Reloading keeps mNotes and the rows aligned after the removal.
        loadNotes();

        return true;
    }

    @Override
    public void onClick( View v ) {
        // No "id" is put, so NoteFragment treats this as a new note.
        Bundle extras = new Bundle();
        extras.putString( "title", getString( R.string.documentsafe_note_new_title ) );
        extras.putString( "key", mSecretKey );
        extras.putString( "path", mNotesDir.getAbsolutePath() + File.separator );

        MainActivity.loadFragment( NoteFragment.class, extras, true );
    }


}
