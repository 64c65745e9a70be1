package com.selbelor.heartbeat.ui.fragment.cyc.drs;

import static com.selbelor.heartbeat.StandInServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.ui.activity.user.AddContactActivity;
import com.selbelor.heartbeat.ui.activity.user.ContactListActivity;
import com.selbelor.heartbeat.ui.activity.user.MapPointActivity;
import com.selbelor.heartbeat.ui.activity.user.UserInfoActivity;
import com.selbelor.heartbeat.ui.activity.user.UserMedicineActivity;
import com.selbelor.heartbeat.util.PreferencesUtils;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The Me tab (CycMe in MainActivity) of a patient who completed the profile, and the screens it
 * opens, against the app backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * Phone number of this test's patient; namePhoneAndMembership compares it with the number the
     * tab shows.
     */
    private String mobile;
    /**
     * Kept so a test can pause and resume the activity, which replays the tab's resume path.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;


    /** A logged-in patient named 张三 (prefs as LoginPresenter writes them). */
    @Before
    public void setUp() throws Exception {
        // A new number for each test, so the patient made on the next line is separate from other
        // tests' accounts.
        mobile = StandInServers.newMobile();
        StandInServers.newPatient(mobile);
    }

    private void openMe() {
        // setup() runs create, start and resume, so the activity is visible and its views can take
        // clicks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The click switches to the Me tab. Idling the main looper runs the posted fragment work,
        // so the tab's views are filled before any test reads them.
        main.findViewById(R.id.nv_setting).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads views of main only, so it is valid only after openMe.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void namePhoneAndMembership() throws Exception {
        openMe();
        assertEquals("张三", text(R.id.tv_user_name));
        assertEquals(mobile, text(R.id.tv_user_phone));

        // The detection tab stores the package state; the Me tab shows it when it is resumed.
        waitFor(() -> "1".equals(PreferencesUtils.getString("sp_is_vip")));
        // The pause and resume come only after the preference has been stored. Resuming earlier
        // would render the membership lines from the older value.
        controller.pause().resume();
        assertEquals("智能筛查用户", text(R.id.tv_user_center));
        assertEquals("未开通", text(R.id.tv_user_service_time));
    }

    @Test
    public void updateMedication() throws Exception {
        openMe();
        main.findViewById(R.id.btn_user_medicine).performClick();
        // Taking the request rather than a plain intent keeps its intent, which receiveResult
        // needs below to match the request code.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserMedicineActivity.class.getName(), request.intent.getComponent().getClassName());

        // The screen is built from the recorded intent, so it gets the same extras the tab sent.
        UserMedicineActivity medicine = Robolectric.buildActivity(UserMedicineActivity.class, request.intent).setup().get();
        assertFalse(medicine.findViewById(R.id.btn_user_medicine_next).isEnabled()); // nothing chosen yet
        // Two choices are ticked here; they come back in sp_userMedicine as one comma-joined
        // string.
        medicine.findViewById(R.id.btn_user_medicine1).performClick();
        medicine.findViewById(R.id.btn_user_medicine3).performClick();
        medicine.findViewById(R.id.btn_user_medicine_next).performClick();
        // The screen finishes asynchronously after the save, so its result is read only once
        // isFinishing is true.
        waitFor(medicine::isFinishing);
        assertEquals(4, shadowOf(medicine).getResultCode());

        // Back on the Me tab the user info is asked again and its drug history kept and shown.
        shadowOf(main).receiveResult(request.intent, 4, shadowOf(medicine).getResultIntent());
        // The view is checked only after the preference is written, because the reload is
        // asynchronous.
        waitFor(() -> "β受体阻滞剂,ACEI类".equals(PreferencesUtils.getString("sp_userMedicine")));
        assertEquals("β受体阻滞剂,ACEI类", text(R.id.tv_user_medicine));
    }

    @Test
    public void addAndDeleteEmergencyContacts() throws Exception {
        ContactListActivity list = openContacts();
        RecyclerView rows = list.findViewById(R.id.recycler_view);

        addContact(list, "李四", "13700000001", R.id.rb_add_contact);
        addContact(list, "王五", "13700000002", R.id.rb_add_contact_friend);
        // Both additions must be in the adapter before layout, or only one row would be created.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // A RecyclerView creates child views only when measured and laid out; without this,
        // getChildAt returns null. The 1080x1920 bounds leave room for both rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Row 0 is 李四, added with rb_add_contact, so it carries that relation's label.
        assertEquals("紧急联系人一", ((TextView) rows.getChildAt(0).findViewById(R.id.index)).getText().toString());
        assertEquals("直系亲属", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_add_contact)).getText().toString());

        // Row 1 is 王五, whose name the confirmation text must contain.
        rows.getChildAt(1).findViewById(R.id.btn_contact_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.tv_delete_hint)).getText().toString().contains("王五"));
        confirm.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // The backend list is checked as well as the adapter, so the delete is known to have
        // reached the server.
        assertEquals(1, RetrofitUtil.getInstance().getApi().getContactList().blockingFirst().getData().getLists().size());
        // Laying out again after the removal makes child 0 the single remaining row.
        rows.layout(0, 0, 1080, 1920);
        assertFalse(rows.getChildAt(0).findViewById(R.id.btn_contact_delete).isEnabled()); // the last one stays
    }

    @Test
    public void editAndCallEmergencyContact() throws Exception {
        ContactListActivity list = openContacts();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        addContact(list, "李四", "13700000001", R.id.rb_add_contact);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);

        // The phone tap and the row tap each start one activity. Reading each intent straight
        // after its click keeps the two apart.
        rows.getChildAt(0).findViewById(R.id.tv_add_contact_phone).performClick();
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13700000001", call.getDataString());

        rows.getChildAt(0).performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), toEdit.getComponent().getClassName());
        // The edit screen comes from the row's own intent, so it edits the existing contact. Only
        // the name changes.
        AddContactActivity edit = Robolectric.buildActivity(AddContactActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.ed_add_contact_name)).setText("李小四");
        edit.findViewById(R.id.btn_add_contact_next).performClick();
        waitFor(edit::isFinishing);
        // Index 0 is the only contact this test made.
        assertEquals("李小四", RetrofitUtil.getInstance().getApi().getContactList().blockingFirst().getData().getLists().get(0).getName());
    }

    @Test
    public void profileEditorMedication() throws Exception {
        // Built directly, not through the Me tab, against the patient from setUp.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.tvDrugs).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup boxes = dialog.findViewById(R.id.medicineParent);
        // The nine option boxes appear asynchronously, so the loop waits for all of them.
        waitFor(() -> boxes.getChildCount() == 9);
        // Boxes are matched by label, not by position.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = boxes.getChildAt(i).findViewById(R.id.radio);
            // performClick toggles a CheckBox. Clicking only 他汀类 keeps the already ticked ARB类
            // ticked.
            if ("他汀类".equals(box.getText().toString())) box.performClick();
        }
        dialog.findViewById(R.id.confirm).performClick();
        // ARB类 was taken at sign-up (setUp) and is ticked already
        waitFor(() -> "ARB类,他汀类".equals(((TextView) info.findViewById(R.id.tvDrugHistory)).getText().toString()));
        // The backend's saved history must match the label shown.
        assertEquals("ARB类,他汀类", RetrofitUtil.getInstance().getApi().getUserInfo().blockingFirst().getData().getDrug_history_name());
    }

    /** The Me tab's 管理 button opens the emergency contacts. */
    private ContactListActivity openContacts() {
        openMe();
        // btn_user_contact_1 is expected to open ContactListActivity.
        main.findViewById(R.id.btn_user_contact_1).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), toList.getComponent().getClassName());
        // Built from the tab's intent, so the list opens as the tab requested.
        return Robolectric.buildActivity(ContactListActivity.class, toList).setup().get();
    }

    /**
     * relation is the id of the radio button that picks the contact's relation. It is clicked
     * before saving.
     */
    private static void addContact(ContactListActivity list, String name, String phone, int relation) throws Exception {
        list.findViewById(R.id.iv_add_list_contact).performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), toAdd.getComponent().getClassName());
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.ed_add_contact_name)).setText(name);
        ((EditText) add.findViewById(R.id.ed_add_contact_phone)).setText(phone);
        add.findViewById(relation).performClick();
        add.findViewById(R.id.btn_add_contact_next).performClick();
        // The add screen closes asynchronously after saving; the toast is read only after that.
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hospitalsOfTheCityNearestFirst() throws Exception {
        // The CITY preference selects the city whose hospitals are listed.
        PreferencesUtils.putString("CITY", "深圳市");
        // The point is passed as lat and lng extras. The test expects the first hospital at 0.00km
        // from it and the other behind.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MapPointActivity.class);
        intent.putExtra("lat", 22.553);
        intent.putExtra("lng", 113.936);
        MapPointActivity map = Robolectric.buildActivity(MapPointActivity.class, intent).setup().get();
        RecyclerView rows = map.findViewById(R.id.rv_map);
        // The adapter may still be null until the data arrives, so the null check comes before the
        // count.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("心血管病专科医院胸痛中心", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_map_name)).getText().toString());
        assertEquals("0.00km", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_map_distance)).getText().toString());
        assertEquals("第一人民医院胸痛中心", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_map_name)).getText().toString());
    }
}
