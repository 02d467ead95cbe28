/*
 * Lets the user give a document a title and an image, then saves the record through
 * DocumentsRepository and the image as an encrypted file. In edit mode LoadTask fills the title
 * and image from the repository and that file. Otherwise tapping the image starts the camera once
 * storage permission is held, and onActivityResult decodes the result into mScannedImage. OK
 * checks title and image, SaveTask writes in the background, and saveTaskComplete closes the
 * screen, deferring the pop to onResume through mSavedWhileAway. mScannedImage is shared by the UI
 * thread and both tasks and is recycled in onDestroy.
 */
package com.dalbedex.allianz.aviation.fragments.documentsafe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;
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
import com.dalbedex.allianz.aviation.data.DocumentsRepository;
import com.dalbedex.allianz.aviation.dialogs.BasicWarningDialogFragment;
import com.dalbedex.allianz.aviation.fragments.documentsafe.entities.Document;
import com.dalbedex.allianz.aviation.fragments.documentsafe.util.EncryptionUtil;
import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

/**
 * Creates or edits a document made of a title and an image. The image is stored encrypted with
 * mSecretKey at mPath + id + "_img". Arguments read: "path", "key", "id", "title", "edit".
 */
public class DocumentFragment extends Fragment implements View.OnClickListener {

    private final String TAG = DocumentFragment.class.getSimpleName();

    private EditText mDocTitle;
    private TouchImageView mImageView;
    /**
     * The image to save or show. It is replaced by onActivityResult and LoadTask, read by
     * SaveTask, and recycled before each replacement and in onDestroy.
     */
    private Bitmap mScannedImage;
    private BaseRepository<Document> mDocumentsRepository;
    private ProgressDialog mProgressDialog;
    /**
     * mPath is used as a plain string prefix: with mPath "/x/docs/" and id 7 the image file is
     * "/x/docs/7_img".
     */
    private String mPath, mSecretKey;
    /**
     * Read with getLong, so it is 0 when the "id" argument is absent. LoadTask and SaveTask in
     * edit mode rely on it.
     */
    private long mId;
    /**
     * Kept so saveTaskComplete can read the task's result with get().
     */
    private SaveTask mTask;
    /**
     * Set by saveTaskComplete when a save ends while the fragment is not resumed, and consumed
     * once by onResume.
     */
    private boolean mSavedWhileAway;

    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 20000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle must be set before the view is created, since every field read here
        // comes from it.
        mPath = getArguments().getString("path");
        mSecretKey = getArguments().getString("key");
        mDocumentsRepository = new DocumentsRepository();
        mId = getArguments().getLong("id");
        LogUtils.d(TAG, "path: " + mPath + ", id: " + mId);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.layout_with_text, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString("title"));
        LinearLayout contentView = (LinearLayout) root.findViewById(R.id.content_linearLayout);
        // Inflating with contentView as root attaches the layout to it and returns contentView, so
        // the lookups below search inside it.
        View docMain = inflater.inflate(R.layout.documentsafe_document_layout, contentView);

        Button okButton = (Button) docMain
                .findViewById(R.id.documentsafe_document_ok_button);
        okButton.setOnClickListener(this);

        Button cancelButton = (Button) docMain
                .findViewById(R.id.documentsafe_document_cancel_button);
        cancelButton.setOnClickListener(this);

        mDocTitle = (EditText) docMain
                .findViewById(R.id.documentsafe_document_title_editText);
        mImageView = (TouchImageView) docMain
                .findViewById(R.id.documentsafe_document_image_view);
        // The camera icon stays as a placeholder until an image is loaded or captured.
        mImageView.setImageResource(R.drawable.camera_icon);

        // In edit mode the image gets no click listener, so the stored image cannot be replaced,
        // and SaveTask then updates only the record. LoadTask reads mId itself rather than the
        // value passed here.
        if (getArguments().getBoolean("edit")) {
            AsyncTaskCompat.executeParallel(new LoadTask(), mId);
        } else {
            mImageView.setOnClickListener(this);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A save that finished while the app was in the background closes the screen now.
        if (mSavedWhileAway) {
            // Cleared first so the back stack is popped only once per finished save.
            mSavedWhileAway = false;
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Keeps the soft keyboard hidden after this screen goes to the background.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mImageView != null) {
            // The view is given a 1x1 bitmap so it no longer draws mScannedImage, which is
            // recycled below.
            mImageView.setImageBitmap(Bitmap.createBitmap(1, 1,
                    Bitmap.Config.ARGB_8888));
        }
        LogUtils.d(TAG, "Document: destroyed...");
        if (mScannedImage != null) {
            LogUtils.d(TAG, "Document: destroy recycle...");
            mScannedImage.recycle();
        }
    }

    @Override
    public void onClick(View view) {
        Intent takePictureIntent;
        switch (view.getId()) {
            case R.id.documentsafe_document_image_view:
                int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Capture starts only while write-storage permission is held. Otherwise permission
                // is requested, and after it is granted the user has to tap the image again,
                // because onRequestPermissionsResult does not start the camera.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED){
                    takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, 13);
                }else {
                    if(ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED){
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                    }
                }

                break;
            case R.id.documentsafe_document_ok_button:
                saveScan();
                break;
            case R.id.documentsafe_document_cancel_button:
                // Leaves at once; a typed title or captured image is dropped without saving.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;
            default:
                break;
        }
    }

    /**
     * check if there is a document title and the scanned document before saving it persistently
     * in the DB.
     *
     * @return true if the title is not empty and the document image is available
     */
    private boolean saveScan() {

        boolean ret = false;

        // The title is checked first, so when both title and image are missing only the title
        // warning appears.
        if (mDocTitle.getText().length() < 1) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            BasicWarningDialogFragment info = new BasicWarningDialogFragment(getString(R.string.documentsafe_info_title),
                    getString(R.string.documentsafe_info_text_title), getString(R.string.documentsafe_info_button));
            info.show(ft, "warning");
        } else if (mScannedImage == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            BasicWarningDialogFragment info = new BasicWarningDialogFragment(getString(R.string.documentsafe_info_title),
                    getString(R.string.documentsafe_info_text_image), getString(R.string.documentsafe_info_button));
            info.show(ft, "warning");
        } else {
            // save to DB
            mTask = new SaveTask(mDocTitle.getText().toString());
            // The dialog stays up until saveTaskComplete dismisses it.
            mProgressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.documentsafe_saving));
            // Started with no parameters; SaveTask builds its Document from the stored title.
            AsyncTaskCompat.executeParallel(mTask);
            ret = true;
        }

        return ret;
    }

    // receives the result of the image capture started with startActivityForResult
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "Result:data: " + data);
        if (data != null) {
            LogUtils.d(TAG, "Result:dataString: " + data.getDataString());
            LogUtils.d(TAG, "Result:dataUri: " + data.getData());
            LogUtils.d(TAG, "Result:dataToUri: " + data.toUri(0));
            LogUtils.d(TAG, "Result:dataExtras: " + data.getExtras());
        }

        // Only RESULT_OK changes the image; a cancelled capture leaves the current image and
        // placeholder as they are.
        if (resultCode == Activity.RESULT_OK) {
            LogUtils.d(TAG, "Result:eqCode: " + reqCode + ", resultCode: OK");
            // store scanned image
            if (mScannedImage != null) {
                mScannedImage.recycle();
            }
            mScannedImage = null;
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }
            String imagePath = null;
            Cursor cursor = null;

            // The picture can come from three places: the URI returned in the intent, the newest
            // MediaStore image when the "bitmap-data" extra is true, or a bitmap in the "data"
            // extra.
            if (uri != null) {
                // An image referenced by the returned URI
                String[] projection = {BaseColumns._ID, MediaStore.Images.ImageColumns.DATA};
                // The activity manages this cursor, and it is read again further below for the row
                // id to delete.
                cursor = getActivity().managedQuery(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // Without a DATA column imagePath stays null, so nothing is decoded and nothing is
                // deleted.
                if (column_index != -1) {
                    cursor.moveToFirst();
                    imagePath = cursor.getString(column_index);
                }

                // Decode the file if an image is available
                if (imagePath != null) {
                    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                    bfOptions.inSampleSize = 1;
                    // Each OutOfMemoryError raises inSampleSize by one and tries again, so the
                    // first retry decodes at sample size 2, giving half the width and height. The
                    // loop also ends when decodeFile returns null, which leaves mScannedImage
                    // null.
                    while (true) {
                        try {
                            LogUtils.d(TAG, "Result:imagePath: " + imagePath);
                            mScannedImage = BitmapFactory.decodeFile(imagePath, bfOptions);
                            break;
                        } catch (OutOfMemoryError e) {
                            ++bfOptions.inSampleSize;
                        }
                    }
                }
            } else if ((data != null) && data.getBooleanExtra("bitmap-data", false)) {
                // A new image captured from the camera device
                String[] projection = {BaseColumns._ID, MediaStore.Images.ImageColumns.DATA};
                // Sorting by _ID descending makes the first row the external image with the
                // highest id.
                cursor = getActivity().managedQuery(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, BaseColumns._ID + " DESC");
                // With no rows imagePath stays null, so nothing is decoded and nothing is deleted.
                if (cursor.moveToFirst()) {
                    imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
                // Decode the file if an image is available
                if (imagePath != null) {
                    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                    bfOptions.inSampleSize = 1;
                    // Same shrinking decode loop as for the URI case.
                    while (true) {
                        try {
                            LogUtils.d(TAG, "Result:imagePath: " + imagePath);
                            mScannedImage = BitmapFactory.decodeFile(imagePath, bfOptions);
                            break;
                        } catch (OutOfMemoryError e) {
                            ++bfOptions.inSampleSize;
                        }
                    }
                }
            } else {
                // A bitmap returned directly in the extras
                if (mScannedImage != null) {
                    mScannedImage.recycle();
                }
                // The bitmap in the "data" extra replaces the image; without an intent or that
                // extra the image stays null.
                mScannedImage = (data != null) ? ((Bitmap) data.getParcelableExtra("data")) : null;
            }
            LogUtils.d(TAG, "Result:mScannedImage: " + mScannedImage);
            LogUtils.d(TAG, "Result:imageView: " + mImageView);
            if ((mScannedImage != null) && (mImageView != null)) {
                // The image is scaled to the view's current width and height.
                mImageView.setImage(mScannedImage, mImageView.getWidth(),
                        mImageView.getHeight());
            }

            // delete the image file in case we have captured a new picture
            // so that it doesn't appear in the gallery
            if (imagePath != null) {
                // The cursor is the one from the branch taken above: the returned URI's row, or
                // the newest MediaStore row. Its _ID is the row removed from the media store
                // before the file itself is deleted.
                cursor.moveToFirst();
                int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                getActivity().getContentResolver().delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?",
                        new String[]{Long.toString(id)});
                File imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            LogUtils.d(TAG, "Result:reqCode: " + reqCode + ", resultCode: CANCELED");
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * Auxiliary task to save a document asynchronously
     *
     */
    private class SaveTask extends AsyncTask<Document, Integer, Boolean> {

        private String docTitle;

        public SaveTask(String docTitle) {
            this.docTitle = docTitle;
        }

        @Override
        protected Boolean doInBackground(Document... params) {

            // Stays true unless writing the new image file throws.
            boolean ret = true;

            // Only the title is set here. The id either comes from the repository on save or is
            // copied from mId in edit mode.
            Document doc = new Document(docTitle);

            // The arguments are read again on the background thread, so the same "edit" flag
            // chosen in onCreateView also picks the save path here.
            if (!getArguments().getBoolean("edit")) {
                try {
                    mDocumentsRepository.save(doc);
                    // The file name uses doc.getId() after save, so the repository must have
                    // assigned the id by then: id 42 gives mPath + "42_img".
                    FileOutputStream fout = new FileOutputStream(mPath + doc.getId() + "_img");
                    // eout wraps fout, and it is closed first so it can pass on anything it still
                    // holds before fout closes.
                    OutputStream eout = EncryptionUtil.getEncryptionStream(fout, mSecretKey);
                    mScannedImage.compress(Bitmap.CompressFormat.JPEG, 100, eout);
                    eout.close();
                    fout.close();
                } catch (IOException e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                    // The record saved above stays in the repository even when its image file
                    // could not be written.
                    ret = false;
                }
            } else {
                doc.setId(mId);
                // In edit mode the existing id makes this save apply to the stored record, and the
                // image file is left untouched.
                mDocumentsRepository.save(doc);
            }
            // The result is false when the image file could not be written.

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            super.onPostExecute(ret);
            // onPostExecute runs on the UI thread. saveTaskComplete reads the result through
            // mTask.get() rather than the ret passed here.
            saveTaskComplete();
        }

    }

    /**
     * Method executed when the save task finishes.
     */
    private void saveTaskComplete() {
        // A fragment that has left its activity, as on a rotation, has no screen left to update.
        if (!isAdded()) {
            return;
        }
        try {
            mProgressDialog.dismiss();
            // The task has already finished when this runs, so get() returns its result without
            // waiting. A false result only dismisses the dialog, and the screen stays open with no
            // message.
            if (mTask.get()) {
                Toast.makeText(getActivity(),
                        R.string.documentsafe_document_save, Toast.LENGTH_LONG)
                        .show();
                // Once the activity has stopped, the back stack can only change when it resumes.
                if (isResumed()) {
                    // A save finishing while resumed closes the screen at once; otherwise onResume
                    // does it later.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                } else {
                    mSavedWhileAway = true;
                }
            }
        } catch (Resources.NotFoundException e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        } catch (InterruptedException e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        } catch (ExecutionException e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * Loads the stored title and decrypts the stored image for edit mode. Its parameter is ignored
     * in favour of mId, and the result it reports is always true.
     */
    private class LoadTask extends AsyncTask<Long, Long, Boolean> {

        private Document doc;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before loading starts and dismissed in
            // onPostExecute or onCancelled.
            dialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.documentsafe_laoding));
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            boolean result = true;

            try {
                // The record is fetched before the file is opened, so a missing or unreadable
                // image file still leaves doc available for the title.
                doc = mDocumentsRepository.getById(mId);
                File file = new File(mPath + mId + "_img");
                FileInputStream fin = new FileInputStream(file);
                InputStream din = EncryptionUtil.getDecryptionInputStream(fin, mSecretKey);
                // Any previous image is recycled before the field is replaced from this background
                // thread.
                if (mScannedImage != null) {
                    mScannedImage.recycle();
                }
                mScannedImage = null;
                BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                bfOptions.inSampleSize = 1;
                // The sample size grows by one after each OutOfMemoryError, and the next decode
                // reads the file anew, since the failed one has consumed part of the stream.
                while (true) {
                    try {
                        mScannedImage = BitmapFactory.decodeStream(din, null, bfOptions);
                        din.close();
                        fin.close();
                        break;
                    } catch (OutOfMemoryError oome) {
                        ++bfOptions.inSampleSize;
                        din.close();
                        fin = new FileInputStream(file);
                        din = EncryptionUtil.getDecryptionInputStream(fin, mSecretKey);
                    }
                }
            } catch (IOException e) {
                // A failed read leaves mScannedImage null, so onPostExecute keeps the camera
                // placeholder and still sets the title.
                Log.e(getClass().getName(), e.getMessage(), e);
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute does not run for a cancelled task, so the dialog is dismissed here
            // instead.
            dialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mScannedImage != null) {
                mImageView.setImage(mScannedImage, mImageView.getWidth(),
                        mImageView.getHeight());
            }

            // The title is set after the image and before the dialog closes, so both appear
            // together.
            mDocTitle.setText(doc.getTitle());
            dialog.dismiss();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and only a denial shows the notice. A grant does
        // nothing, and an empty result array, as from an interrupted request, is ignored.
        if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage(R.string.allow_system_permission);
            dialog.setPositiveButton(
                    R.string.txt_btn_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }
    }
}
