/*
 * Tests the Payments tile for the student with the first mobile number: the fee cards, the receipt
 * dialog opened from a paid row, and the receipt-format PDF that opens once storage permission is
 * given. openPayments taps the tile and waits until the list exists and has children before the
 * tests read cards by position. Card contents are compared as flat lists from TestSupport.texts,
 * so both the order of rows and which rows are hidden matter.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.PDFView;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    @Before
    public void backend() {
        // The backend is only started here; no test in this class needs a handle to it.
        TestSupport.start();
    }

    /** Logs the student in, taps the Payments tile and waits for the fee cards. */
    private static RecyclerView openPayments(Dashboard dashboard) {
        dashboard.findViewById(R.id.hps_frame2).performClick();
        // There are two waits: the list view appears when the payments screen is shown, but its
        // children only appear after the data binds, and getChildAt(0) read before that would be
        // null.
        TestSupport.waitFor(() -> dashboard.findViewById(R.id.recyclerViewPay) != null);
        RecyclerView cards = dashboard.findViewById(R.id.recyclerViewPay);
        TestSupport.waitFor(() -> cards.getChildCount() > 0);
        return cards;
    }

    @Test
    public void feeCardsShowNewestFirstWithTheirFiguresAndInstallments() {
        RecyclerView cards = openPayments(TestSupport.logIn("9840012345"));

        // The newest card starts open; with "No Discount" its discount row is hidden.
        View first = cards.getChildAt(0);
        // Worked figures: 30,000 total minus 11,000 paid gives the 19,000 balance, and the paid
        // row's 12,980 is the 11,000 plus the 1,980 tax seen in the receipt test.
        assertEquals(Arrays.asList("Revit Architecture", "Total Fees", "Rs. 30,000", "Amount Paid", "Rs. 11,000",
                "Balance", "Rs. 19,000", "Paid Details", "15-03-2026", "Rs. 12,980",
                "Installment Details", "15-04-2026", "Rs. 9,500", "15-05-2026", "Rs. 9,500"), TestSupport.texts(first));

        // Closing it shows the older card below, which has a discount.
        first.findViewById(R.id.lay).performClick();
        // Waits for a second child, since the older card is laid out only once closing the first
        // one leaves room for it.
        TestSupport.waitFor(() -> cards.getChildCount() > 1);
        cards.getChildAt(1).findViewById(R.id.lay).performClick();
        // The older card starts closed; waiting for "Discount" confirms that its opened contents
        // have bound.
        TestSupport.waitFor(() -> TestSupport.texts(cards.getChildAt(1)).contains("Discount"));
        // 25,000 paid of 25,000 leaves a balance of 0; the Installment Details heading comes last
        // with no rows after it.
        assertEquals(Arrays.asList("AutoCAD 2D & 3D", "Total Fees", "Rs. 25,000", "Amount Paid", "Rs. 25,000",
                "Balance", "Rs. 0", "Discount", "10%", "Paid Details", "10-06-2025", "Rs. 14,750",
                "10-07-2025", "Rs. 14,750", "Installment Details"), TestSupport.texts(cards.getChildAt(1)));
    }

    @Test
    public void aPaidReceiptOpensTheReceiptDialog() {
        RecyclerView cards = openPayments(TestSupport.logIn("9840012345"));
        // The nested list of paid rows inside the newest card, which starts open.
        RecyclerView paid = cards.getChildAt(0).findViewById(R.id.rv1);

        // No wait follows: the test expects the receipt dialog to be showing as soon as the click
        // returns.
        paid.getChildAt(0).findViewById(R.id.lay).performClick();

        Dialog receipt = ShadowDialog.getLatestDialog();
        assertTrue(receipt.isShowing());
        // The receipt's total adds up: 11,000 amount plus 1,980 tax makes 12,980, which is the
        // figure on the paid row.
        assertEquals(Arrays.asList("Receipt", "Payment by Online Transfer", "15-03-2026", "Paid", "Payment Details",
                "Amount", "Rs. 11,000", "Service Tax", "Rs. 1,980", "Total", "Rs. 12,980", "Close"),
                TestSupport.texts(receipt.getWindow().getDecorView()));
    }

    @Test
    public void theReceiptFormatOpensTheBundledSampleOnceStorageIsAllowed() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        openPayments(dashboard);

        dashboard.findViewById(R.id.tvPay3).performClick();
        // The request must include WRITE_EXTERNAL_STORAGE but may hold others, so every requested
        // permission is granted, with one result per permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        List<String> permissions = Arrays.asList(asked.requestedPermissions);
        assertTrue(permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric shows no system dialog, so the result callback is called by hand; only after
        // it does Dashboard start PDFView.
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PDFView.class.getName(), open.getComponent().getClassName());
        PDFView pdf = Robolectric.buildActivity(PDFView.class, open).setup().get();
        // PDFView puts the loaded file's name in the content description, and that is how the test
        // tells which PDF opened.
        assertEquals("sample_receipt.pdf", pdf.findViewById(R.id.pdfv).getContentDescription());
    }
}
