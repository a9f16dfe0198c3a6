/*
 * Drives the informational drawer screens for student 101 against the school service: contacts,
 * school calendar, mess menu, events, ward in action in grid and list form, the photo detail
 * screen, and homework. Helpers log in and open a drawer item, fill a date range and wait for
 * rows, pick a day through the date picker dialog, and tell whether a progress dialog is showing.
 * Several tests rebuild a screen's view to check that rows are not doubled. Others leave a screen
 * before its answer comes, and pass only if handling the late answer throws nothing.
 */
package com.taltalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taltalio.action.Wardlist;
import com.taltalio.action.waction;
import com.taltalio.event.eventDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Jobs 11, 15, 16, 20, 21 and 23: contacts, school calendar, mess menu, events, ward in action, homework. */
public class InfoScreensTest extends AppTestCase {

    /**
     * Set by open so a test can reach the activity's fragment manager and started intents after
     * the helper returns.
     */
    private HomeActivity home;

    /** Logs in student 101 and opens the drawer item; returns its view. */
    private View open(int position) {
        // The saved login must exist before Home opens, because Home fetches the user's details
        // for it.
        logInStudent();
        home = openHome();
        return openDrawerItem(home, position).getView();
    }

    /**
     * In the tables read here, column 0 holds the date or label and column 1 the value.
     */
    private static TextView cell(TableLayout table, int row, int column) {
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    private static String text(TableLayout table, int row, int column) {
        return cell(table, row, column).getText().toString();
    }

    /**
     * Sets both dates, presses Show and returns only after the first row arrives, so a range with
     * no rows would time out here.
     */
    private static TableLayout showRange(View screen, String from, String to) {
        ((EditText) screen.findViewById(R.id.fromdate)).setText(from);
        ((EditText) screen.findViewById(R.id.todate)).setText(to);
        screen.findViewById(R.id.btnShow).performClick();
        TableLayout table = screen.findViewById(R.id.tbl);
        waitFor(() -> table.getChildCount() > 0);
        return table;
    }

    /** Picks the date in the date picker the field opens and presses OK. */
    private static void pickDate(View field, int day) {
        // Clicking the field opens the date picker, which is then the latest dialog.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only the day varies; the year and month stay fixed for every pick.
        picker.updateDate(2026, Calendar.DECEMBER, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the picker's OK posted, including the screen's reaction to the new date.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loading() {
        // True while any progress dialog is showing, which is how these screens mark a request in
        // flight.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /**
     * Locale.US keeps day and month names in English whatever the default locale is, so they
     * compare with the service's data files.
     */
    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    @Test
    public void contactsListTheSchoolsNumbersAndAddressAsLinks() {
        // an Indian SIM: Linkify reads the school's numbers (0755-...) in the SIM's region
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        // Position 4 is contacts: a header row plus three contacts make four rows.
        TableLayout table = open(4).findViewById(R.id.tbl);
        waitFor(() -> table.getChildCount() > 0);
        assertEquals(4, table.getChildCount());
        assertEquals("Principal Office", text(table, 1, 0));
        assertEquals("0755-4000001", text(table, 1, 1));
        assertEquals("admissions@school.test", text(table, 3, 1));
        for (int row = 1; row <= 3; row++) {
            // Every number or address cell must have been turned into at least one link.
            assertTrue("links in row " + row, cell(table, row, 1).getUrls().length > 0);
        }

        // the screen's view made again (as when it is shown anew): each contact still once
        Fragment contacts = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Detaching and attaching rebuilds the fragment's view, which sends the request again. The
        // count must stay four rather than grow by the earlier rows.
        home.getSupportFragmentManager().beginTransaction().detach(contacts).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(contacts).commitNow();
        TableLayout again = contacts.getView().findViewById(R.id.tbl);
        waitFor(() -> again.getChildCount() > 0);
        assertEquals(4, again.getChildCount());
    }

    @Test
    public void calendarShowsEachDayOfTheRange() {
        TableLayout table = showRange(open(6), "01-Dec-2026", "13-Dec-2026");
        // Thirteen days in the range plus the header row.
        assertEquals(14, table.getChildCount());
        assertEquals("Working Day", text(table, 1, 1));
        // An ordinary working day is drawn in black, while an event day below is drawn in sky
        // blue.
        assertEquals(home.getResources().getColor(R.color.Black), cell(table, 1, 1).getCurrentTextColor());
        // Row n holds the nth day of the range, so holidays and Sundays each take their own row.
        assertEquals("Annual Sports Holiday", text(table, 5, 1));
        assertEquals("Sunday", text(table, 6, 1)); // 06-Dec-2026
        assertEquals("12-Dec-2026", text(table, 12, 0));
        assertEquals("Science Fair", text(table, 12, 1));
        assertEquals(home.getResources().getColor(R.color.SkyBlue), cell(table, 12, 1).getCurrentTextColor());
    }

    @Test
    public void calendarWantsAFromDate() {
        View screen = open(6);
        EditText from = screen.findViewById(R.id.fromdate);
        from.setText("");
        // Counting the dialogs shown before the click proves afterwards that no loading dialog,
        // and so no request, followed.
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.btnShow).performClick();
        assertEquals(home.getString(R.string.empty), String.valueOf(from.getError()));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no "Loading" dialog, so no request
        // Idling runs anything posted, so an answer would show here as rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((TableLayout) screen.findViewById(R.id.tbl)).getChildCount());
    }

    @Test
    public void messMenuShowsThePickedDaysMenuAndTheSundayNote() {
        View screen = open(7);
        TableLayout table = screen.findViewById(R.id.tbl);
        View sunday = screen.findViewById(R.id.txt_sunday);
        // On opening, the screen loads today's menu, which shows either as rows or as the Sunday
        // note; either ends this wait.
        waitFor(() -> sunday.getVisibility() == View.VISIBLE || table.getChildCount() > 0); // today's menu
        pickDate(screen.findViewById(R.id.fromdate), 14);
        // Waits until loading has ended and the picked day's three meals sit under the header.
        waitFor(() -> !loading() && table.getChildCount() == 4 && text(table, 1, 1).equals("Poha and milk"));
        assertEquals("Dal, rice and mixed vegetables", text(table, 2, 1));
        assertEquals("Chapati and paneer curry", text(table, 3, 1));
        // The Sunday note is hidden on a day that has a menu.
        assertEquals(View.GONE, sunday.getVisibility());

        pickDate(screen.findViewById(R.id.fromdate), 13);
        // Checked right after the picker's OK is handled, with no wait for a request.
        assertEquals(View.VISIBLE, sunday.getVisibility());

        // a day picked, then the screen left before its menu arrives
        screen.findViewById(R.id.fromdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.DECEMBER, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Switching to the first drawer item leaves the mess menu before the picked day's answer
        // arrives.
        openDrawerItem(home, 0);
        long until = System.currentTimeMillis() + 1500;
        // Waits a fixed time and for the progress dialog to close. The test fails only if handling
        // the late answer throws.
        waitFor(() -> System.currentTimeMillis() > until && !loading());
    }

    @Test
    public void eventsListOnlyTheEventDaysAndLinkToTheSchoolsPage() {
        View screen = open(11);
        TableLayout table = showRange(screen, "01-Dec-2026", "31-Dec-2026");
        // Only days with events become rows: two events plus the header, out of a month-long
        // range.
        assertEquals(3, table.getChildCount());
        assertEquals("12-Dec-2026", text(table, 1, 0));
        assertEquals("Science Fair", text(table, 1, 1));
        assertEquals("19-Dec-2026", text(table, 2, 0));
        assertEquals("Annual Day", text(table, 2, 1));

        // The events link opens an outside web page through a view intent.
        screen.findViewById(R.id.goevent).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/exampleacademy/", page.getDataString());
    }

    @Test
    public void wardInActionShowsThePhotosAndOpensTheTappedOne() {
        GridView grid = open(12).findViewById(R.id.usage_example_gridview);
        // The adapter is set only once the photos arrive.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        // A long description is cut to its first 80 characters with " view" appended; the two
        // shorter ones show in full.
        String walk = "Class V-A on the nature walk around the school garden, spotting birds, butterflies and";
        String[] shown = {"Asha and friends at the science fair with their solar oven model",
                "Morning assembly led by class V-A", walk.substring(0, 80) + " view"};
        for (int i = 0; i < 3; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            assertEquals(shown[i], ((TextView) item.findViewById(R.id.vdoDesc)).getText().toString());
        }

        // Tapping the second photo opens its image, the photo base URL plus its file name, through
        // a view intent.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent photo = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, photo.getAction());
        assertEquals(Config.PHOTO_URL_WINAct + "ward2.png", photo.getDataString());

        // a record without text and one without an image are kept
        Wardlist ward = (Wardlist) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Handing a reply straight to the parser replaces the grid's items. Both records stay in
        // the grid even though one lacks a description and the other an image.
        ward.parseRespXml("<Data><Table><actionImage>ward1.png</actionImage><description/></Table>"
                + "<Table><actionImage/><description>Sports day</description></Table></Data>", "Data");
        assertEquals(2, grid.getAdapter().getCount());
        View untold = grid.getAdapter().getView(0, null, grid);
        assertEquals("", ((TextView) untold.findViewById(R.id.vdoDesc)).getText().toString());
        // The record with no image stays in the grid, but tapping it only shows a toast.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals("Image is not available...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wardInActionLeftBeforeThePhotosArrive() {
        logInStudent();
        // Opens ward in action and leaves it before its photos arrive. Passing means handling the
        // late answer threw nothing.
        openAndLeave(openHome(), 12);
    }

    @Test
    public void wardInActionListDownloadsTheLongPressedPhoto() throws Exception {
        logInStudent();
        home = openHome();
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        // The download folder is made first, because the test reads the saved file back from it.
        downloads.mkdirs();
        // The list form of ward in action is shown by replacing the frame's fragment directly, not
        // through the drawer.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new waction()).commitNow();
        ListView list = home.findViewById(R.id.actionList);
        waitFor(() -> list.getAdapter() != null);
        View first = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(2, null, list);
        View web = first.findViewById(R.id.webViewaction);
        // A long press on the first row's web view asks whether to download its image, and OK
        // confirms.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Download"));
        assertEquals("Download Successfully", ShadowToast.getTextOfLatestToast());
        // The saved file must match the service's image for the first record byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/school/data/files/ward1.png")),
                Files.readAllBytes(downloads.listFiles()[0].toPath()));
    }

    @Test
    public void photoDownloadThatFailsIsNotReportedAsDone() {
        // The detail screen is started with a photo whose download fails, so the toast must say so
        // and not report success.
        Intent photo = new Intent(app(), eventDetail.class).putExtra("URL", "ward9.png").putExtra("DESC", "Sports day");
        View web = Robolectric.buildActivity(eventDetail.class, photo).setup().get().findViewById(R.id.web);
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Download"));
        assertEquals("Download Failed...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeworkShowsTodaysWorkOpensTheAttachmentAndFiltersBySubjectAndDate() throws Exception {
        View screen = open(14);
        LinearLayout list = screen.findViewById(R.id.layoutdishw);
        waitFor(() -> list.getChildCount() > 0);
        // The expected text comes from the service's homework data. It is taken from lines that
        // start with today's weekday followed by 5 and 1; the fifth pipe-separated field is what
        // the screen should show.
        Object[] expected = Files.readAllLines(Paths.get("stubs/school/data/homework.txt")).stream()
                .filter(line -> line.startsWith(today("EEEE") + "|5|1|")).map(line -> line.split("\\|")[4]).toArray();
        // Today's data is expected to hold two entries for this class on whichever weekday the
        // test runs.
        assertEquals(2, list.getChildCount());
        assertEquals(expected[0], ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(expected[1], ((TextView) list.getChildAt(1)).getText().toString());
        View attachment = screen.findViewById(R.id.attchment);
        assertEquals(View.VISIBLE, attachment.getVisibility());

        attachment.performClick();
        // Opening the attachment downloads it first, so the test waits for the viewer intent.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The file is handed over as a content URI with read permission granted, not as a file
        // path.
        assertTrue(viewer.getDataString().startsWith("content://com.lwsparentbhopal.provider/"));
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The download is saved in external storage under a name built from today's date, and its
        // content must equal the service's file.
        File file = new File(Environment.getExternalStorageDirectory(), "LWS_HomeWork/HW_" + today("dd-MMM-yyyy")
                + ".txt");
        assertEquals(Files.readString(Paths.get("stubs/school/data/files/hw_maths.txt")), Files.readString(file.toPath()));

        // another date, then a subject: only that subject's homework of that date
        Spinner subjects = screen.findViewById(R.id.subjecitem);
        // The subject list loads after the homework. Waiting for loading to end also keeps the
        // date pick from overlapping that request.
        waitFor(() -> subjects.getAdapter() != null && !loading());
        assertEquals(3, subjects.getAdapter().getCount());
        // A placeholder entry comes first, then each subject.
        assertEquals("-Select-", subjects.getAdapter().getItem(0));
        assertEquals("Mathematics", subjects.getAdapter().getItem(1));
        assertEquals("Science", subjects.getAdapter().getItem(2));
        pickDate(screen.findViewById(R.id.date), 14); // a Monday: its homework shows at once
        waitFor(() -> !loading());
        // Two entries for the picked day, before any subject is chosen.
        assertEquals(2, list.getChildCount());
        assertEquals("Maths: exercise 4.1, questions 1 to 10", ((TextView) list.getChildAt(0)).getText().toString());
        subjects.setSelection(2, false); // fires the listener once, as a pick does (setSelection(int) also calls it directly here)
        // Choosing Science narrows the list to that subject on the picked date.
        waitFor(() -> !loading() && list.getChildCount() == 1);
        assertEquals("Science: draw and label the parts of a plant", ((TextView) list.getChildAt(0)).getText().toString());
        // The attachment button is hidden for this entry.
        assertEquals(View.GONE, attachment.getVisibility());
    }
}
