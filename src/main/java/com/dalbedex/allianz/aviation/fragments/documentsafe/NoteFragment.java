/*
 * Edits one note. With an "id" argument it loads that Note into the title and text fields; without
 * one it starts empty. OK saves through NotesRepository and pops back to the list. The keyboard is
 * forced visible while the screen is resumed and hidden on pause. The "path" and "key" arguments
 * are read but only logged.
 */
package com.dalbedex.allianz.aviation.fragments.documentsafe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.data.BaseRepository;
import com.dalbedex.allianz.aviation.data.NotesRepository;
import com.dalbedex.allianz.aviation.dialogs.BasicWarningDialogFragment;
import com.dalbedex.allianz.aviation.fragments.documentsafe.entities.Note;
import com.dalbedex.allianz.aviation.utils.LogUtils;

public class NoteFragment extends Fragment implements View.OnClickListener {

    /**
     * Marks a new note; used when the arguments carry no "id".
     */
    private static final int ID_NONE = -1;


    private final String TAG = NoteFragment.class.getSimpleName();

    private EditText mNoteTitle, mNoteText;

    private BaseRepository<Note> mNotesRepository;

    /**
     * Id of the note being edited, or ID_NONE for a new one; it decides whether saving reuses an
     * existing id.
     */
    private long mId;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        String path = getArguments().getString( "path" );
        String secretKey = getArguments().getString( "key" );
        // NotesFragment's add button leaves out "id", so this falls back to ID_NONE.
        mId = getArguments().getLong( "id", ID_NONE );
        LogUtils.d( TAG, "path: " + path + ", mId: " + mId + ", key set: " + ( secretKey != null ) );

        mNotesRepository = new NotesRepository();

        LinearLayout mainLayout = (LinearLayout) inflater.inflate( R.layout.layout_with_text, container, false );
        ( (MainActivity) getActivity() ).getSupportActionBar().setTitle( getArguments().getString( "title" ) );

        LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById( R.id.content_linearLayout );
        LinearLayout noteLayout = (LinearLayout) inflater.inflate( R.layout.documentsafe_note_layout, contentPlace );

        Button okButton = (Button) noteLayout.findViewById( R.id.note_ok_button );
        okButton.setOnClickListener( this );
        Button cancelButton = (Button) noteLayout.findViewById( R.id.note_cancel_button );
        cancelButton.setOnClickListener( this );

        mNoteTitle = (EditText) noteLayout.findViewById( R.id.note_title_editText );
        mNoteText = (EditText) noteLayout.findViewById( R.id.note_text_editText );

        // The fields are filled only when the repository returns a note; otherwise they stay
        // empty.
        Note note = mNotesRepository.getById( mId );
        if ( note != null ) {
            mNoteTitle.setText( note.getTitle() );
            mNoteText.setText( note.getText() );
        }

        return mainLayout;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPause, so the keyboard shows only while this editor is in front.
        getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.note_ok_button:
                // The screen closes only when saving succeeded; a failed save leaves the typed
                // text in place.
                if ( saveNote() ) {
                    Toast.makeText( getActivity(), R.string.documentsafe_note_save, Toast.LENGTH_LONG ).show();
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
                break;
            case R.id.note_cancel_button:
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;
        }
    }

    /**
     * An empty title shows a warning dialog and returns false without touching the repository; a
     * title of one space passes, since only length is checked. Otherwise a fresh Note is built
     * from both fields, and setting mId ties it to the loaded record: editing note 5 saves with id
     * 5, while a new note keeps whatever id Note starts with.
     */
    private boolean saveNote() {
        boolean successful = true;
        if ( mNoteTitle.getText().length() < 1 ) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            new BasicWarningDialogFragment(
                    getString( R.string.documentsafe_info_title ),
                    getString( R.string.documentsafe_info_text_title ),
                    getString( R.string.documentsafe_info_button) )
                    .show( ft, "warning" );
            successful = false;
        } else {
            Note note = new Note( mNoteTitle.getText().toString(), mNoteText.getText().toString() );
            if ( mId != ID_NONE ) {
                note.setId( mId );
            }
            mNotesRepository.save( note );
        }
        return successful;
    }
}
