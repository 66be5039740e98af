/*
 * Starts each test with a fake server and a stored user, then drives MainActivity and the screens
 * its menu opens. The tests check the forms the fragments post, how the answers are shown, and the
 * dialogs for empty, refused and unreadable answers. Each answer is set before the action that
 * sends its request, and each check that depends on a callback waits through FakeServer first.
 */
package com.solmeza.rupeesonline;

import static com.solmeza.rupeesonline.FakeServer.waitFor;
import static com.solmeza.rupeesonline.FakeServer.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmeza.rupeesonline.activities.AboutUsActivity;
import com.solmeza.rupeesonline.activities.ContactUsActivity;
import com.solmeza.rupeesonline.activities.EditProfileActivity;
import com.solmeza.rupeesonline.activities.MainActivity;
import com.solmeza.rupeesonline.activities.PrivacyPolicyActivity;
import com.solmeza.rupeesonline.fragment.BalanceFragment;
import com.solmeza.rupeesonline.fragment.CampaignDetailsFragment;
import com.solmeza.rupeesonline.fragment.HomeFragment;
import com.solmeza.rupeesonline.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** The screens behind the login, from a logged-in start. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
    /**
     * One campaign, so a loaded inbox has exactly one row. upload_date is in the server format
     * that Utils.getDateTime converts, the details hold HTML that the details view shows as plain
     * text with a line break, and payout 150 appears as 150.0 in the tests below.
     */
    private static final String CAMPAIGNS = "[{\"campaign_id\":\"4\",\"campaign_name\":\"Shop Sale\","
            + "\"campaign_link\":\"https://shop.test/sale\",\"campaign_details\":\"<b>Big</b> sale<br/>today\","
            + "\"upload_date\":\"2026-03-05 14:30:00\",\"payout\":\"150\"}]";
    private FakeServer server;

    @Before
    public void logIn() throws Exception {
        server = new FakeServer();
        // The stored user supplies login_id 7 and affiliate_id 1007, which the inbox, click and
        // balance posts are expected to carry.
        UserPrefs.setPrefs(RuntimeEnvironment.getApplication(), "user",
                "{\"LoginStatus\":\"Login Success\",\"login_id\":\"7\",\"affiliate_id\":\"1007\"}");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity openInbox() {
        server.answer("FetchCampaignByLogin", CAMPAIGNS);
        // setup() takes the activity through resume, which puts HomeFragment in place; the fetch
        // that follows is expected to send Login_id from the stored user.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("7", server.form("FetchCampaignByLogin").get("Login_id"));
        // Waits for the callback to fill the adapter, not just for the post.
        waitFor(() -> list(activity, R.id.campaign__list).getAdapter().getCount() == 1);
        return activity;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    private static Intent clickMenu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        // A condition that is already true idles the main looper once, which is enough to run the
        // committed fragment transaction before returning.
        waitFor(() -> true);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void inboxListsTheCampaignsAndShowsWhenThereAreNone() {
        MainActivity activity = openInbox();
        assertTrue(shown(activity) instanceof HomeFragment);
        // Checked here although only the balance pick sets a title in MainActivity.
        assertEquals("Inbox", activity.getTitle().toString());
        ListView list = list(activity, R.id.campaign__list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Shop Sale", text(row, R.id.campaign_name));
        // Converted by Utils.getDateTime, with 14:30 becoming 02:30 PM in 12-hour form.
        assertEquals("05 Mar 2026, 02:30 PM", text(row, R.id.date));

        // An empty array lists nothing and shows a dialog instead.
        server.answer("FetchCampaignByLogin", "[]");
        clickMenu(activity, R.id.menu_inbox);
        waitForDialog("No Any campaign available.");

        // A bracket inside a campaign name must not break the array; the list fills again.
        server.answer("FetchCampaignByLogin", CAMPAIGNS.replace("Shop Sale", "Shop Sale [50% off]"));
        clickMenu(activity, R.id.menu_inbox);
        waitFor(() -> list(activity, R.id.campaign__list).getAdapter().getCount() == 1);
        // A body that is not JSON shows the generic error.
        server.answer("FetchCampaignByLogin", "Server busy");
        clickMenu(activity, R.id.menu_inbox);
        waitForDialog("Response not getting from server");
    }

    @Test
    public void aCampaignsClickOpensItsLinkOnceAndBackReturnsToTheInbox() {
        MainActivity activity = openInbox();
        ListView list = list(activity, R.id.campaign__list);
        // Position 0 with id 0 picks the only campaign.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> shown(activity) instanceof CampaignDetailsFragment);
        View details = shown(activity).getView();
        assertEquals("Shop Sale", text(details, R.id.campaign_name));
        assertEquals("Big sale\ntoday", text(details, R.id.campaign_details).trim());
        // The payout is shown as a decimal, 150.0, in the button text.
        assertEquals("Click here And get Rs. 150.0", text(details, R.id.review_point));

        server.answer("CampaignClickInsert", "[{\"Status\":\"Success\",\"campaign_link\":\"https://shop.test/sale\","
                + "\"campaign_name\":\"Shop Sale [50% off]\"}]");
        details.findViewById(R.id.review_point).performClick();
        Map<String, String> form = server.form("CampaignClickInsert");
        // The id goes under the key cmapaign_id, spelled as it stands; the amount goes as 150.0
        // with status unpaid.
        assertEquals("4|1007|150.0|unpaid", form.get("cmapaign_id") + "|" + form.get("affiliate_id") + "|"
                + form.get("amount") + "|" + form.get("status"));
        // Status Success opens the answer's campaign_link in an ACTION_VIEW intent, which appears
        // only after the callback runs, so the test waits for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.test/sale", view.getDataString());

        // Status Already shows a fixed message instead of opening the link.
        server.answer("CampaignClickInsert", "[{\"Status\":\"Already\"}]");
        details.findViewById(R.id.review_point).performClick();
        waitForDialog("Already clicked by you this link");
        server.answer("CampaignClickInsert", "Server busy");
        details.findViewById(R.id.review_point).performClick();
        waitForDialog("Response not getting from server");

        // Back leaves the details, and the inbox fragment is shown again.
        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof HomeFragment);
    }

    @Test
    public void balanceShowsTheUnpaidTotalAndItsTransactions() {
        MainActivity activity = openInbox();
        // Both answers are set before the menu pick, because the pick itself leads to both posts.
        server.answer("FetchAffiliateUnpaidAmount", "[{\"total\":\"225.5\"}]");
        server.answer("FetchUnpaidTransactionAffiliate", "[{\"campaign_name\":\"Shop Sale\",\"amount\":\"150\","
                + "\"dat\":\"2026-03-05\",\"status\":\"unpaid\"},{\"campaign_name\":\"Trip [2 nights]\",\"amount\":\"75.5\"}]");
        clickMenu(activity, R.id.menu_balance);
        assertTrue(shown(activity) instanceof BalanceFragment);
        assertEquals("1007", server.form("FetchAffiliateUnpaidAmount").get("AffiliateID"));
        waitFor(() -> list(activity, R.id.transaction_list).getAdapter().getCount() == 2);
        assertEquals("1007", server.form("FetchUnpaidTransactionAffiliate").get("AffiliateID"));
        assertEquals("225.5", ((TextView) activity.findViewById(R.id.total_amount)).getText().toString());
        ListView list = list(activity, R.id.transaction_list);
        View row = list.getAdapter().getView(0, null, list);
        // A row shows the name, the dat value unchanged and the amount as RS +150.0.
        assertEquals("Shop Sale 2026-03-05 RS +150.0", text(row, R.id.campaign_name) + " "
                + text(row, R.id.date) + " " + text(row, R.id.amount));
        // With a total of 225.5, the withdraw button is expected at alpha 0.5.
        assertEquals(0.5f, activity.findViewById(R.id.withdraw_amount).getAlpha(), 0f);

        // An unreadable total answer alone is enough for the generic error.
        server.answer("FetchAffiliateUnpaidAmount", "Server busy");
        clickMenu(activity, R.id.menu_balance);
        waitForDialog("Response not getting from server");
    }

    @Test
    public void editProfileLoadsAndSavesTheLoggedInUser() {
        // clickMenu returns the intent that the menu started; the profile answers can be set after
        // it because the screen posts only once it is built below.
        Intent started = clickMenu(openInbox(), R.id.menu_edit_profile);
        server.answer("getProfile.php", "{\"response\":{\"error\":\"0\",\"msg\":\"ok\",\"user\":{\"login_id\":\"7\","
                + "\"name\":\"Ann\",\"email\":\"ann@example.com\",\"mobile\":\"98765\"}}}");
        server.answer("editProfile.php", "{\"response\":{\"error\":\"0\",\"msg\":\"Profile updated\"}}");
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, started).setup().get();
        assertEquals("7", server.form("getProfile.php").get("user_id"));
        // Waits for the callback to fill the name from the answer's response.user object.
        waitFor(() -> activity.getTextViewText(R.id.et_name).equals("Ann"));
        assertEquals("98765 ann@example.com", activity.getTextViewText(R.id.et_phone) + " "
                + activity.getTextViewText(R.id.et_email));

        // An empty phone is refused locally with its message.
        activity.setEditText(R.id.et_phone, "");
        activity.findViewById(R.id.btnregistr).performClick();
        waitForDialog("Enter Your Mobile Number");
        activity.setEditText(R.id.et_phone, "12345");
        activity.findViewById(R.id.btnregistr).performClick();
        Map<String, String> form = server.form("editProfile.php");
        // The save sends user_id, the loaded name and the new mobile.
        assertEquals("7|Ann|12345", form.get("user_id") + "|" + form.get("name") + "|" + form.get("mobile"));
        waitForDialog("Profile updated");
        // Confirming the success dialog closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void theMenuOpensAboutUsContactUsAndPrivacyPolicy() {
        MainActivity main = openInbox();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                clickMenu(main, R.id.menu_about_us)).setup().get();
        assertEquals("About Us", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        // The body comes from the about_content string that MainActivity passes.
        assertTrue(((TextView) about.findViewById(R.id.tv_contents)).getText().toString().startsWith("Rupees Online"));

        Intent contact = clickMenu(main, R.id.menu_contact_us);
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());
        // MainActivity passes no extras for this screen or the privacy one, so their titles come
        // from the activities themselves.
        assertEquals("Contact Us", Robolectric.buildActivity(ContactUsActivity.class, contact).setup().get().getTitle());
        Intent privacy = clickMenu(main, R.id.menu_privacy_policy);
        assertEquals("Privacy Policy", Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get().getTitle());
    }
}
