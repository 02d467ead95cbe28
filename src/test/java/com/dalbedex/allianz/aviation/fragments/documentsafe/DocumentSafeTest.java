/*
 * Robolectric tests drive the document safe through MainActivity's real screens. A code is set in
 * two steps (the "newDialog", then the "commitDialog" to confirm it), is asked for again by the
 * "enterDialog" in a later activity, and unlocks the notes and documents lists. The helpers build
 * on each other: openSafeRow loads DocumentSafeFragment and taps a row, enterCode fills whichever
 * code dialog has the given tag, and openUnlocked chains them so each content test starts from an
 * opened list. idle() follows UI actions so queued main-looper work runs before the asserts, and
 * results are checked on screen, in NotesRepository and DocumentsRepository, and in the app's
 * "documents" directory.
 */
package com.dalbedex.allianz.aviation.fragments.documentsafe;

import static com.dalbedex.allianz.aviation.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.data.DocumentsRepository;
import com.dalbedex.allianz.aviation.data.NotesRepository;
import com.dalbedex.allianz.aviation.dialogs.BasicWarningDialogFragment;
import com.dalbedex.allianz.aviation.dialogs.CodeEnterDialogFragment;
import com.dalbedex.allianz.aviation.fragments.documentsafe.entities.Document;
import com.dalbedex.allianz.aviation.fragments.documentsafe.entities.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class DocumentSafeTest {

    /**
     * Row positions in DocumentSafeFragment's list, with notes first and documents second.
     */
    private static final int NOTES = 0, DOCUMENTS = 1;

    /**
     * Must be reassigned after every restart or recreate, because the helpers look up fragments
     * and dialogs through this activity.
     */
    private MainActivity mActivity;

    /**
     * loadFragment is static and acts on whichever activity is current. On a safe with no code,
     * the tap shows "newDialog" instead of opening the row.
     */
    private void openSafeRow(int row) {
        MainActivity.loadFragment(DocumentSafeFragment.class, null, true);
        idle();
        tapRow(((DocumentSafeFragment) shownFragment(mActivity)).getListView(), row);
    }

    /**
     * Returns null when no fragment has this tag, and the cast fails if the tagged fragment is not
     * a DialogFragment.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Types the code into the code dialog with the tag and presses OK: true when it was taken. */
    private boolean enterCode(String tag, String code) {
        CodeEnterDialogFragment codeDialog = (CodeEnterDialogFragment) dialog(tag);
        AlertDialog alert = (AlertDialog) codeDialog.getDialog();
        EditText field = (EditText) alert.findViewById(R.id.documentsafe_dialog_enter_code_editText);
        field.setText(code);
        // Pressing the positive button is what validates the code. A rejected code leaves the
        // dialog open.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A dialog that closed means the code was accepted. For example, "123" in "newDialog"
        // keeps the dialog showing, so this returns false.
        boolean taken = !alert.isShowing();
        // A refused code must also turn the field's text red, and an accepted one must not, so the
        // two signs have to agree.
        assertEquals(taken, field.getCurrentTextColor() != Color.RED);
        return taken;
    }

    /** Sets the code 1234 and opens the row with it. */
    private View openUnlocked(int row) {
        openSafeRow(row);
        // "1234" has the four digits that the first test shows are accepted, while "123" is
        // refused.
        assertTrue(enterCode("newDialog", "1234"));
        assertTrue(enterCode("commitDialog", "1234"));
        // Committing the code leaves the safe's list showing, so the row has to be tapped a second
        // time to open it.
        tapRow(((DocumentSafeFragment) shownFragment(mActivity)).getListView(), row);
        return shownFragment(mActivity).getView();
    }

    /**
     * Asserts that the "warning" dialog is showing, returns its message, and dismisses it with an
     * idle() so the dialog is gone before the test continues.
     */
    private String warningShown() {
        BasicWarningDialogFragment warning = (BasicWarningDialogFragment) dialog("warning");
        AlertDialog alert = (AlertDialog) warning.getDialog();
        assertTrue(alert.isShowing());
        String text = shadowOf(alert).getMessage().toString();
        warning.dismiss();
        idle();
        return text;
    }

    /** Long press on the row, then the context menu's delete item. */
    private void deleteRow(ListView list, int position) {
        list.showContextMenuForChild(list.getChildAt(position));
        idle();
        // Robolectric shows the context menu as a dialog, so the latest dialog is that menu.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The menu's first item is taken to be delete.
        menu.getListView().performItemClick(null, 0, 0);
        idle();
    }

    @Test
    public void codeIsSetTwiceAndAskedAgainAfterARestart() {
        ActivityController<MainActivity> app = startApp();
        mActivity = app.get();
        openSafeRow(NOTES);
        // A three-digit code is refused in the first step.
        assertFalse(enterCode("newDialog", "123"));
        assertTrue(enterCode("newDialog", "1234"));
        // The confirmation must match the first code, so "1235" is refused after "1234".
        assertFalse(enterCode("commitDialog", "1235"));
        assertTrue(enterCode("commitDialog", "1234"));

        // Destroys the activity completely. The next start asks through "enterDialog", so the code
        // must outlive the activity instance.
        app.pause().stop().destroy();
        mActivity = startApp().get();
        openSafeRow(NOTES);
        assertFalse(enterCode("enterDialog", "4321"));
        assertTrue(enterCode("enterDialog", "1234"));
        // Unlike the commit step, an accepted entry code opens the tapped row directly.
        assertTrue(shownFragment(mActivity) instanceof NotesFragment);
    }

    @Test
    public void notesAreAddedEditedAndDeleted() {
        mActivity = startApp().get();
        View notes = openUnlocked(NOTES);
        notes.findViewById(R.id.custom_button).performClick();
        idle();
        View note = shownFragment(mActivity).getView();
        // Saving a note with an empty title shows the title warning and stays on the note screen.
        note.findViewById(R.id.note_ok_button).performClick();
        idle();
        assertEquals(mActivity.getString(R.string.documentsafe_info_text_title), warningShown());

        ((EditText) note.findViewById(R.id.note_title_editText)).setText("Hotel");
        ((EditText) note.findViewById(R.id.note_text_editText)).setText("Zimmer 12");
        // With a title and text, saving returns to NotesFragment with one row, whose title and
        // subtitle are the note's title and text.
        note.findViewById(R.id.note_ok_button).performClick();
        idle();
        ListView list = ((NotesFragment) shownFragment(mActivity)).getListView();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hotel", ((TextView) row.findViewById(R.id.list_item_title)).getText().toString());
        assertEquals("Zimmer 12", ((TextView) row.findViewById(R.id.list_item_subtitle)).getText().toString());

        // Tapping the row reopens the note with its fields filled in. Saving an edited title
        // replaces that entry instead of adding one, so the count stays 1.
        tapRow(list, 0);
        note = shownFragment(mActivity).getView();
        EditText title = (EditText) note.findViewById(R.id.note_title_editText);
        assertEquals("Hotel", title.getText().toString());
        title.setText("Hotel Paris");
        note.findViewById(R.id.note_ok_button).performClick();
        idle();
        list = ((NotesFragment) shownFragment(mActivity)).getListView();
        assertEquals(1, list.getAdapter().getCount());
        // Reading through a new repository confirms that the edit was stored, not only shown.
        assertEquals("Hotel Paris", new NotesRepository().getAll().get(0).getTitle());

        // Deleting through the context menu must empty both the list and the repository.
        deleteRow(list, 0);
        assertEquals(0, ((NotesFragment) shownFragment(mActivity)).getListView().getAdapter().getCount());
        assertTrue(new NotesRepository().getAll().isEmpty());
    }

    private Intent takePicture(View document) {
        // The storage permission is granted before the tap, and the tap must then start an
        // ACTION_IMAGE_CAPTURE activity for result. That intent is returned so a result can be fed
        // back to it.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        document.findViewById(R.id.documentsafe_document_image_view).performClick();
        Intent capture = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        return capture;
    }

    /** The camera app hands the picture back in the "data" extra. */
    private void returnPicture(View document) {
        Intent capture = takePicture(document);
        // A solid blue 40x30 bitmap, so the reopened document can be checked for exactly these
        // dimensions and a blue centre pixel at (20, 15).
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Delivers the bitmap as the camera result's "data" extra, with RESULT_OK.
        shadowOf(mActivity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        idle();
    }

    @Test
    public void documentIsSavedEncryptedOpenedAndDeleted() throws Exception {
        mActivity = startApp().get();
        View documents = openUnlocked(DOCUMENTS);
        documents.findViewById(R.id.custom_button).performClick();
        idle();
        View document = shownFragment(mActivity).getView();
        // The checks run in order: an empty title gives the title warning first, and only a titled
        // document without a picture gives the image warning.
        document.findViewById(R.id.documentsafe_document_ok_button).performClick();
        idle();
        assertEquals(mActivity.getString(R.string.documentsafe_info_text_title), warningShown());
        ((EditText) document.findViewById(R.id.documentsafe_document_title_editText)).setText("Reisepass");
        document.findViewById(R.id.documentsafe_document_ok_button).performClick();
        idle();
        assertEquals(mActivity.getString(R.string.documentsafe_info_text_image), warningShown());

        // a camera app that hands back nothing leaves the document without a picture
        Intent capture = takePicture(document);
        // A RESULT_OK with no "data" extra must leave the document without a picture, so saving
        // still gives the image warning.
        shadowOf(mActivity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
        document.findViewById(R.id.documentsafe_document_ok_button).performClick();
        idle();
        assertEquals(mActivity.getString(R.string.documentsafe_info_text_image), warningShown());

        returnPicture(document);
        document.findViewById(R.id.documentsafe_document_ok_button).performClick();
        // Saving finishes off the main looper, so this polls until the documents list is back.
        waitFor(() -> shownFragment(mActivity) instanceof DocumentsFragment);

        Document saved = new DocumentsRepository().getAll().get(0);
        assertEquals("Reisepass", saved.getTitle());
        // The picture is stored in the app directory "documents" as "<id>_img".
        File file = new File(mActivity.getDir("documents", 0), saved.getId() + "_img");
        try (InputStream in = new FileInputStream(file)) {
            // a JPEG starts with FF D8
            assertFalse(in.read() == 0xFF && in.read() == 0xD8);
        }

        // The list must hold the one saved document, and tapping it reopens that document.
        ListView list = ((DocumentsFragment) shownFragment(mActivity)).getListView();
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        View opened = shownFragment(mActivity).getView();
        EditText title = (EditText) opened.findViewById(R.id.documentsafe_document_title_editText);
        // The reopened document fills in its fields asynchronously, so this waits for the title.
        waitFor(() -> title.getText().toString().equals("Reisepass"));
        Bitmap shown = ((BitmapDrawable) ((TouchImageView) opened.findViewById(R.id.documentsafe_document_image_view))
                .getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        int pixel = shown.getPixel(20, 15);
        // Thresholds instead of an exact match with Color.BLUE leave room for lossy image
        // compression, while still requiring the pixel to be mostly blue.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50);

        // Going back returns to the documents list, where deleting the row must also delete the
        // picture file.
        mActivity.onBackPressed();
        idle();
        deleteRow(((DocumentsFragment) shownFragment(mActivity)).getListView(), 0);
        assertEquals(0, ((DocumentsFragment) shownFragment(mActivity)).getListView().getAdapter().getCount());
        assertFalse(file.exists());
    }

    @Test
    public void dialogsSurviveARotation() {
        ActivityController<MainActivity> app = startApp();
        mActivity = app.get();
        openUnlocked(NOTES);
        mActivity.onBackPressed();
        idle();
        // Once the safe is unlocked, the custom button on its screen opens the "setDialog".
        shownFragment(mActivity).getView().findViewById(R.id.custom_button).performClick();
        idle();
        // Recreation builds a new activity, so mActivity is reassigned, and the dialog must be
        // restored by the fragment manager.
        app.recreate();
        mActivity = app.get();
        idle();
        assertTrue(dialog("setDialog").getDialog().isShowing());
        dialog("setDialog").dismiss();

        // The safe stays unlocked after recreation, so the documents row opens directly.
        tapRow(((DocumentSafeFragment) shownFragment(mActivity)).getListView(), DOCUMENTS);
        shownFragment(mActivity).getView().findViewById(R.id.custom_button).performClick();
        idle();
        // Saving an untitled document raises the title warning, which must also survive the next
        // recreation with the same message.
        shownFragment(mActivity).getView().findViewById(R.id.documentsafe_document_ok_button).performClick();
        idle();
        app.recreate();
        mActivity = app.get();
        idle();
        assertEquals(mActivity.getString(R.string.documentsafe_info_text_title), warningShown());
    }

    /** Fills in a new document with the title and a picture, and presses Save. */
    private void startSaving(String title) {
        // No idle() follows the Save click, so the save can still be running when the caller
        // pauses or recreates the activity.
        shownFragment(mActivity).getView().findViewById(R.id.custom_button).performClick();
        idle();
        View document = shownFragment(mActivity).getView();
        ((EditText) document.findViewById(R.id.documentsafe_document_title_editText)).setText(title);
        returnPicture(document);
        document.findViewById(R.id.documentsafe_document_ok_button).performClick();
    }

    /** Waits, without running the main looper, until the save on its thread has written count files. */
    private void awaitSavedFiles(int count) throws InterruptedException {
        // Polls the files on disk rather than calling idle(), so nothing posted to the main looper
        // by the save runs yet.
        File dir = mActivity.getDir("documents", 0);
        long end = System.currentTimeMillis() + 15000;
        // Document ids are expected to run 1, 2, and so on in save order, so the count-th save
        // writes "<count>_img". Waiting for it to be non-empty means the picture has started to be
        // written.
        while (dir.list().length < count || new File(dir, count + "_img").length() == 0) {
            // Fails the test after 15 seconds.
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // A non-empty file need not be complete, so this gives the saving thread more time to
        // finish.
        Thread.sleep(300);
    }

    @Test
    public void saveThatEndsWhileTheScreenIsAwayIsKept() throws Exception {
        ActivityController<MainActivity> app = startApp();
        mActivity = app.get();
        openUnlocked(DOCUMENTS);

        // the user leaves with Home while saving, and finds the list on coming back
        startSaving("Reisepass");
        // The activity is stopped while the save is still running.
        app.pause().stop();
        awaitSavedFiles(1);
        // Runs the save's queued main-looper work while the activity is still stopped.
        idle();
        // Coming back to the foreground must show the documents list that the save finished into.
        app.restart().start().resume();
        idle();
        assertTrue(shownFragment(mActivity) instanceof DocumentsFragment);

        // the activity is recreated while saving
        startSaving("Visum");
        awaitSavedFiles(2);
        // The second save has written its files, but its main-looper work has not run when the
        // activity is recreated.
        app.recreate();
        mActivity = app.get();
        idle();
        // Both documents must be stored. The new activity must still show DocumentFragment, so the
        // return to the list did not carry over.
        assertEquals(2, new DocumentsRepository().getAll().size());
        assertTrue(shownFragment(mActivity) instanceof DocumentFragment);
    }

    @Test
    public void resetDeletesTheNotesAndDocuments() {
        mActivity = startApp().get();
        openUnlocked(NOTES);
        // The note and document are stored through the repositories directly rather than through
        // the screens.
        new NotesRepository().save(new Note("Hotel", "Zimmer 12"));
        new DocumentsRepository().save(new Document("Reisepass"));
        mActivity.onBackPressed();
        idle();

        shownFragment(mActivity).getView().findViewById(R.id.custom_button).performClick();
        idle();
        // The reset button sits inside the "setDialog", and it asks for confirmation in a separate
        // alert.
        dialog("setDialog").getDialog().findViewById(R.id.documentsafe_dialog_code_set_reset_button).performClick();
        idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.documentsafe_code_dialog_reset_warning),
                shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // A confirmed reset must empty both repositories and ask for a new code through
        // "newDialog".
        assertTrue(new NotesRepository().getAll().isEmpty());
        assertTrue(new DocumentsRepository().getAll().isEmpty());
        assertTrue(dialog("newDialog").getDialog().isShowing());
    }
}
