/*
 * Guards the notes and documents screens behind a code whose MD5 hex hash is kept in default
 * shared preferences under "codeMD5", next to a random "key" that is generated once and handed to
 * every content screen it opens. Tapping a list row does one of three things: it starts code setup
 * when no hash is saved, asks for the code while the "locked" flag is true, or opens the mapped
 * fragment directly. Setup runs through two CodeEnterDialogFragment steps, "newDialog" then
 * "commitDialog", and their tags route each entry in onCodeCommitted. The screen's button offers
 * either change (verify the code, then run setup again) or a full reset that wipes stored notes
 * and documents.
 */
package com.dalbedex.allianz.aviation.fragments.documentsafe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.adapter.AdapterUtil;
import com.dalbedex.allianz.aviation.dialogs.CodeChangeDialogFragment;
import com.dalbedex.allianz.aviation.dialogs.CodeEnterDialogFragment;
import com.dalbedex.allianz.aviation.fragments.documentsafe.entities.Document;
import com.dalbedex.allianz.aviation.fragments.documentsafe.entities.Note;
import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as click listener for its own button and for the change and reset buttons, and as the code
 * listener for the new, commit and change dialogs, so those flows all return to this class.
 */
public class DocumentSafeFragment extends ListFragment implements View.OnClickListener, CodeEnterDialogFragment.CodeEnterDialogListener {



    /**
     * Maps list positions to the fragment class opened for that row; the keys must match the order
     * in which initContent adds rows.
     */
    private HashMap<Integer, Class<?>> mContentFragments;

    private SharedPreferences mPreferences;

    /**
     * Static, so these values outlive a single fragment instance and are shared by all instances.
     * mSavedMD5 mirrors the "codeMD5" preference and is null when no code is set; mCurrentMD5
     * holds the hash of the last accepted code.
     */
    private static String mSecretKey, mSavedMD5, mCurrentMD5;

    /**
     * Hash of the code typed in the first setup step, held until the confirmation step compares
     * against it.
     */
    private String mNewCodeMD5;

    /**
     * Last dialog shown by setCode, changeCode, newCode or commitCode; onClick dismisses it before
     * starting the next step.
     */
    private DialogFragment mCurrentDialog;

    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        mPreferences = PreferenceManager.getDefaultSharedPreferences( getActivity() );
        // Refreshes the static copy from preferences every time the fragment is created.
        mSavedMD5 = mPreferences.getString( "codeMD5", null );

        mSecretKey = mPreferences.getString( "key", null );
        // The key is created only when none is stored and is then reused, so every later launch
        // passes the same key to the content screens.
        if ( mSecretKey == null ) {
            // random seed for the stored key, hashed to a 32 character hex string
            String key = new BigInteger( 130, new SecureRandom() ).toString( 32 );
            mSecretKey = getMD5( key );
            mPreferences.edit().putString( "key", mSecretKey ).apply();
        }
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        LinearLayout mainLayout = (LinearLayout) inflater.inflate( R.layout.layout_with_text, container, false );
        ( (MainActivity) getActivity() ).getSupportActionBar().setTitle( R.string.documentsafe_title );

        LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById( R.id.content_linearLayout );
        // With a root given, inflate attaches the layout to contentPlace and returns contentPlace
        // itself, which is why the LinearLayout cast holds.
        LinearLayout documentsafeLayout = (LinearLayout) inflater.inflate( R.layout.documentsafe_layout, contentPlace );
        View setCodeButton = documentsafeLayout.findViewById( R.id.custom_button );
        setCodeButton.setBackgroundResource( R.drawable.blue_gradient );
        ( (TextView) setCodeButton.findViewById( R.id.custom_button_text ) ).setText( R.string.documentsafe_code_button_text );
        ( (ImageView) setCodeButton.findViewById( R.id.custom_button_thumbnail ) ).setImageResource( R.drawable.dokumentensafe_icon_codesetzen );
        setCodeButton.setOnClickListener( this );


        initContent();

        return mainLayout;
    }


    /**
     * Row 0 shows the notes entry and row 1 the scanner entry. AdapterUtil turns the typed arrays
     * into a cursor adapter, and mContentFragments sends the same positions to NotesFragment and
     * DocumentsFragment.
     */
    private void initContent() {
        ArrayList<TypedArray> data = new ArrayList<>();
        data.add( getResources().obtainTypedArray( R.array.documentsafe_notes ) );
        data.add( getResources().obtainTypedArray( R.array.documentsafe_scanner ) );

        SimpleCursorAdapter adapter = AdapterUtil.createSingleCursorAdapter( getActivity(), data );

        mContentFragments = new HashMap<>();
        mContentFragments.put( 0, NotesFragment.class );
        mContentFragments.put( 1, DocumentsFragment.class );



        setListAdapter( adapter );
    }


    @Override
    public void onPause() {

        // Forces the soft keyboard hidden for the window whenever this screen pauses.
        getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

        super.onPause();
    }

    @Override
    public void onListItemClick( ListView l, View v, final int position, long id ) {
        if ( mSavedMD5 == null ) {
            newCode();
        }
        else if ( mPreferences.getBoolean( "locked", true ) ) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            CodeEnterDialogFragment dialogFragment = CodeEnterDialogFragment.newInstance(
                    getString( R.string.documentsafe_code_dialog_enter_title ),
                    getString( R.string.documentsafe_code_dialog_enter_text ) );

            // This listener belongs only to the unlock prompt, so it ignores the tag. A matching
            // hash clears "locked", so later taps skip the prompt, and opens the tapped row with
            // the secret key.
            dialogFragment.setListener( new CodeEnterDialogFragment.CodeEnterDialogListener() {
                @Override
                public boolean onCodeCommitted( String code, String tag ) {
                    boolean successful = false;
                    if ( getMD5( code ).equals( mSavedMD5 ) ) {
                        mPreferences.edit().putBoolean( "locked", false ).apply();

                        mCurrentMD5 = getMD5( code );

                        Bundle extras = new Bundle();
                        extras.putString( "key", mSecretKey );
                        MainActivity.loadFragment( mContentFragments.get( position ), extras, true );

                        successful = true;
                    }
                    return successful;
                }
            } );

            dialogFragment.show( ft, "enterDialog" );
        }
        else {
            Bundle extras = new Bundle();
            extras.putString( "key", mSecretKey );
            MainActivity.loadFragment( mContentFragments.get( position ), extras, true );
        }
    }

    @Override
    public void onClick( View v ) {
        if ( v.getId() == R.id.custom_button ) {
            LogUtils.d( "Document safe", "set code" );
            // With no code stored, or an empty stored value, the button starts setup; otherwise it
            // shows the change or reset choice.
            if ( mSavedMD5 == null || mSavedMD5.equals( "" ) ) {
                newCode();
            }
            else {
                setCode();
            }
        }
        else if ( v.getId() == R.id.documentsafe_dialog_code_set_change_button ) {
            LogUtils.d( "Document safe", "change code" );
            mCurrentDialog.dismiss();
            changeCode();
        }
        else if ( v.getId() == R.id.documentsafe_dialog_code_set_reset_button ) {
            LogUtils.d( "Document safe", "reset codes" );
            mCurrentDialog.dismiss();
            resetCode();
        }
    }

    /**
     * Shows the change or reset choice; passing this lets that dialog report clicks back to this
     * fragment.
     */
    private void setCode() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        DialogFragment changeDialog = new CodeChangeDialogFragment( this );
        mCurrentDialog = changeDialog;
        changeDialog.show( ft, "setDialog" );
    }

    /**
     * Asks for the current code; onCodeCommitted with tag "changeDialog" checks it and then
     * restarts setup through newCode.
     */
    private void changeCode() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        CodeEnterDialogFragment dialogFragment = CodeEnterDialogFragment.newInstance(
                getString( R.string.documentsafe_code_dialog_change_title ),
                getString( R.string.documentsafe_code_dialog_change_text ) );
        dialogFragment.setListener( this );

        mCurrentDialog = dialogFragment;
        dialogFragment.show( ft, "changeDialog" );
    }

    /**
     * Data is wiped only after the positive button; cancel closes the dialog and does nothing
     * else.
     */
    private void resetCode() {
        new AlertDialog.Builder( getActivity() )
                .setTitle( R.string.documentsafe_code_dialog_reset_title )
                .setMessage( R.string.documentsafe_code_dialog_reset_warning )
                .setPositiveButton( R.string.documentsafe_code_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        // resetData clears the saved hash first, so the setup that follows starts
                        // from no code.
                        resetData();
                        newCode();
                    }
                } )
                .setNegativeButton( R.string.documentsafe_code_dialog_cancel, null )
                .create().show();
    }

    /**
     * First setup step; the "newDialog" tag routes the entry in onCodeCommitted.
     */
    private void newCode() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        CodeEnterDialogFragment dialogFragment = CodeEnterDialogFragment.newInstance(
                getString( R.string.documentsafe_code_dialog_new_title ),
                getString( R.string.documentsafe_code_dialog_new_text ) );
        dialogFragment.setListener( this );

        mCurrentDialog = dialogFragment;
        dialogFragment.show( ft, "newDialog" );
    }

    /**
     * Second setup step: asks for the same code again under the "commitDialog" tag.
     */
    private void commitCode() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        CodeEnterDialogFragment dialogFragment = CodeEnterDialogFragment.newInstance(
                getString( R.string.documentsafe_code_dialog_commit_title ),
                getString( R.string.documentsafe_code_dialog_commit_text ) );
        dialogFragment.setListener( this );

        mCurrentDialog = dialogFragment;
        dialogFragment.show( ft, "commitDialog" );
    }

    @Override
    public boolean onCodeCommitted( String code, String tag ) {
        boolean successful = false;
        if ( tag.equals( "newDialog" ) ) {
            if ( code.length() >= 4 ) {
                mNewCodeMD5 = getMD5( code );

                successful = true;
                commitCode();
            }
        }
        else if ( tag.equals( "commitDialog" ) ) {
            if ( getMD5( code ).equals( mNewCodeMD5 ) ) {
                mCurrentMD5 = getMD5( code );
                // apply updates the in-memory preferences at once, so the getString below already
                // sees the new hash.
                mPreferences.edit().putString( "codeMD5", mCurrentMD5 ).apply();
                mPreferences.edit().putBoolean( "locked", false ).apply();

                mSavedMD5 = mPreferences.getString( "codeMD5", null );

                Toast.makeText( getActivity(), R.string.documentsafe_code_save_message, Toast.LENGTH_LONG ).show();

                successful = true;
            }
        }
        else if ( tag.equals( "changeDialog" ) ) {
            // Change goes ahead only for a code of at least 4 characters whose hash matches the
            // saved one.
            if ( code.length() >= 4 && getMD5( code ).equals( mSavedMD5 ) ) {
                newCode();
                successful = true;
            }
        }
        return successful;
    }

    /**
     * Hex-encodes the 16-byte MD5 digest into 32 lowercase characters, taking the bytes in the
     * platform default charset. Each byte is masked with 0xFF so negative bytes print as two
     * digits (-1 gives "ff"), and a single digit is left-padded (10 gives "a", then "0a"). Returns
     * null only if MD5 is unavailable.
     */
    private String getMD5( String string ) {
        StringBuffer md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance( "MD5" );
            digest.update( string.getBytes() );

            byte messageDigest[] = digest.digest();
            md5 = new StringBuffer();

            for ( byte aMessageDigest : messageDigest ) {

                String h = Integer.toHexString( 0xFF & aMessageDigest );
                if ( h.length() < 2 ) {
                    h = "0" + h;
                }

                md5.append( h );
            }
        } catch ( NoSuchAlgorithmException e ) {
            e.printStackTrace();
        }

        return md5 != null ? md5.toString() : null;
    }

    /**
     * Deletes the files in the private "notes" and "documents" directories, then the directories
     * themselves, then every Note and Document record, and last the saved code hash. Setting
     * mSavedMD5 to null makes the next row tap or button press start setup.
     */
    private void resetData() {
        File dir = getActivity().getDir( "notes", Context.MODE_PRIVATE );
        for ( File f : dir.listFiles() ) {
            f.delete();
        }
        dir.delete();

        dir = getActivity().getDir( "documents", Context.MODE_PRIVATE );
        for ( File f : dir.listFiles() ) {
            f.delete();
        }
        dir.delete();

        Note.deleteAll( Note.class );
        Document.deleteAll( Document.class );

        mPreferences.edit().remove( "codeMD5" ).apply();
        mSavedMD5 = null;
        LogUtils.d( "Document safe", "reset data" );
    }


}
