/*
 * Covers the library ledger drawer item, the book list screen and the issued book status screen.
 * The ledger is read through the drawer for a logged-in student, and its due dates are relative to
 * today, so the overdue colouring holds on any run. The two list screens are started directly with
 * a parcelable list under the data extra, built here from pipe-separated fields or setters without
 * the service. Other tests rebuild the ledger's view, switch the default locale, leave the ledger
 * before its answer and use a student with no books.
 */
package com.taltalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taltalio.library.BookDetails;
import com.taltalio.library.IssuedBookStatus;
import com.taltalio.library.LibraryList;
import com.taltalio.library.LibraryListDetails;
import com.taltalio.worker.BookStatusDetails;
import com.taltalio.worker.LibraryDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** Jobs 12, 13 and 14: the library ledger, the library book list and the issued book status. */
public class LibraryTest extends AppTestCase {

    /**
     * Formats today moved by offset days with English month names; for example, day(-16) is
     * sixteen days ago.
     */
    private static String day(int offset) {
        return DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US).format(LocalDate.now().plusDays(offset));
    }

    private static TextView cell(TableLayout table, int row, int column) {
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Position 5 is the ledger, and its table is read from the fragment that the tap shows.
     */
    private static TableLayout ledger(HomeActivity home) {
        return openDrawerItem(home, 5).getView().findViewById(R.id.tbl_library);
    }

    /**
     * Puts the list under the data extra and builds the activity through its full setup.
     */
    private static <T extends Activity> T start(Class<T> screen, ArrayList<? extends Parcelable> books) {
        Intent intent = new Intent(app(), screen).putParcelableArrayListExtra("data", books);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void ledgerShowsTheOverdueBookInRedAndOpensItsDetails() {
        logInStudent();
        HomeActivity home = openHome();
        TableLayout table = ledger(home);
        waitFor(() -> table.getChildCount() > 0);
        assertEquals(4, table.getChildCount());
        assertEquals("ACC-1001", cell(table, 1, 0).getText().toString());
        // The first book fell due sixteen days ago, so it is overdue and drawn red; the second is
        // not.
        assertEquals(day(-16), cell(table, 1, 2).getText().toString());
        int red = home.getResources().getColor(R.color.Red);
        assertEquals(red, cell(table, 1, 2).getCurrentTextColor());
        assertEquals("ACC-1002", cell(table, 2, 0).getText().toString());
        assertNotEquals(red, cell(table, 2, 2).getCurrentTextColor());

        // The fourth column is clickable and starts the book's details screen.
        assertTrue(cell(table, 1, 3).performClick());
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The captured intent is replayed to build the details activity with its fields.
        BookDetails book = Robolectric.buildActivity(BookDetails.class, intent).setup().get();
        assertEquals("Wings of Fire", text(book, R.id.txt_booktitle));
        assertEquals("ACC-1001", text(book, R.id.txt_accno));
        assertEquals("A. P. J. Abdul Kalam", text(book, R.id.txt_bookauther));
        assertEquals(day(-16), text(book, R.id.txt_duedate));
        assertEquals("Return Pending", text(book, R.id.txt_return));

        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Rebuilding the view requests the ledger again. It must still hold the header plus three
        // books, not doubled rows.
        home.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        TableLayout again = screen.getView().findViewById(R.id.tbl_library);
        waitFor(() -> again.getChildCount() > 0);
        assertEquals(4, again.getChildCount());
    }

    @Test
    public void ledgerShowsOnAFrenchPhoneAndMayBeLeftBeforeItsAnswer() {
        logInStudent();
        HomeActivity home = openHome();
        Locale before = Locale.getDefault();
        // The default locale is switched to French and restored in finally, so later tests keep
        // the original.
        Locale.setDefault(Locale.FRANCE);
        try {
            Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
            menu.performIdentifierAction(menu.getItem(5).getItemId(), 0);
            menu.performIdentifierAction(menu.getItem(0).getItemId(), 0); // left before the answer came
            // Opening the ledger again starts a fresh request, whose rows this test waits for.
            TableLayout table = ledger(home);
            waitFor(() -> table.getChildCount() > 0);
            assertEquals(4, table.getChildCount());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void ledgerOfAStudentWithoutBooksSaysSo() {
        // Student 103 has no books in the service's data.
        app().saveBooleanInSP(app(), true, true, "103", "Kabir Shah", "kabir@school.test", "9000000003", "S103",
                "Student", "S103", "1", "2026", "S", "5", "V", "1", "A", "Imran Shah", "Sara Shah", "");
        TableLayout table = ledger(openHome());
        waitFor(() -> "No record found.".equals(ShadowToast.getTextOfLatestToast()));
        // For a student with no books, the table is hidden rather than left empty.
        assertEquals(View.GONE, table.getVisibility());
    }

    /** title|author|edition|publisher|year|stock type|volume|copies|status|subject|library */
    private static LibraryDetails book(String fields) {
        // Splits on the pipe and passes the eleven fields to the constructor in the order of the
        // comment above.
        String[] f = fields.split("\\|");
        return new LibraryDetails(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
    }

    @Test
    public void bookListShowsEachBookAndOpensTheTappedOne() {
        String second = "Gitanjali|Rabindranath Tagore|5th|Macmillan|1912|Reference|2|1|Issued|Poetry|Senior Library";
        LibraryList list = start(LibraryList.class, new ArrayList<>(Arrays.asList(
                book("Malgudi Days|R. K. Narayan|2nd|Indian Thought|1943|Book|1|3|Available|Stories|Junior"),
                book(second))));
        ListView rows = list.findViewById(R.id.ListView01);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Gitanjali", text(row, R.id.title));
        assertEquals("Rabindranath Tagore", text(row, R.id.author));
        assertEquals("Issued", text(row, R.id.status));

        // Passes the adapter's item id as a real tap would.
        rows.performItemClick(row, 1, rows.getAdapter().getItemId(1));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(LibraryListDetails.class.getName(), intent.getComponent().getClassName());
        LibraryListDetails details = Robolectric.buildActivity(LibraryListDetails.class, intent).setup().get();
        int[] ids = {R.id.title, R.id.author, R.id.edition, R.id.publisher, R.id.year, R.id.stocktyp, R.id.volume,
                R.id.noofcopies, R.id.status, R.id.subject, R.id.lib};
        // Each detail field shows the matching pipe-separated field of the tapped book, in the
        // order of ids.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(second.split("\\|")[i], text(details, ids[i]));
        }
    }

    /**
     * Only the accession number, title and due date are set.
     */
    private static BookStatusDetails issued(String accNo, String title, String due) {
        BookStatusDetails book = new BookStatusDetails();
        book.setaccno(accNo);
        book.settitlename(title);
        book.setduedate(due);
        return book;
    }

    @Test
    public void issuedBookStatusListsTheBooksOrSaysThereAreNone() {
        IssuedBookStatus status = start(IssuedBookStatus.class, new ArrayList<>(Arrays.asList(
                issued("ACC-2001", "Godaan", "15-Dec-2026"), issued("ACC-2002", "Ramayana", "20-Dec-2026"))));
        ListView rows = status.findViewById(android.R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("ACC-2002", text(second, R.id.accno));
        assertEquals("Ramayana", text(second, R.id.titlename));
        assertEquals("20-Dec-2026", text(second, R.id.duedate));

        // An empty list starts a second screen that only toasts, and the first screen's list keeps
        // its two rows.
        start(IssuedBookStatus.class, new ArrayList<>());
        assertEquals("No Records..", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows.getAdapter().getCount());
    }
}
