/*
 * Exercises the venue review screens against the shared backend, building on BpCoachTestSupport,
 * which has already logged in me and created other. Each test seeds venues, reviews and check-ins
 * straight into the server store with venue and record, builds one screen with Robolectric, and
 * drives it through clicks, dialogs and picker results. Robolectric only records a started
 * activity, so a screen reached through next is built by hand from that intent and its result is
 * passed back with receiveResult. Assertions read the server store, the local database, toasts,
 * snackbars and the points the server awarded.
 */
package com.teltalia.circle.ballgamecircle.ui.bpcomment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.BpCoachTestSupport;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSettingDao;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.GuideFragment;
import com.teltalia.circle.ballgamecircle.ui.detail.detaillink.UserDetailBallParkCommentActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.WaterFallActivity;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.ui.module.BPCommentActivity;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.widget.WaterfallImages;
import com.teltalia.circle.ballgamecircle.widget.ratingbar.MyRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.teltalia.circle.ballgamecircle.TestBackend.snackbar;
import static com.teltalia.circle.ballgamecircle.TestBackend.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BPCommentTest extends BpCoachTestSupport {

    //一个球场（type 1）或商户（2），在 "经度,纬度" 处，ownerId 为认证通过的商户（"" 未认证）
    private ServerStore.Venue venue(String name, String type, String xy, String ownerId) {
        ServerStore.Venue venue = new ServerStore.Venue();
        String id = server.store().newId();
        // Values pair with keys by index, so ballType gets "14", and user_id, the user who added
        // the venue, is other for every venue built here.
        String[] values = {id, name, "上海市 " + name + "路1号", "02112345678", "14", xy, "/upload/" + id + ".png", type, "中国 上海市 上海市", other.id};
        String[] keys = {"bpCommentId", "placeName", "address", "telphone", "ballType", "locationXY", "bpImgs", "businessType", "area", "user_id"};
        for (int i = 0; i < keys.length; i++) venue.info.put(keys[i], values[i]);
        venue.info.put("CRTDATE", ServerStore.now());
        venue.authUserId = ownerId;
        // Stored under its generated id, which is also bpCommentId, so screens opened with that id
        // find it.
        server.store().venues.put(id, venue);
        return venue;
    }

    private Map<String, String> record(ServerStore.Venue venue, ServerStore.User author, String note, boolean comment) {
        Map<String, String> record = new LinkedHashMap<>();
        String[] keys = {"bpcId", "user_id", "bpImgs", "bpNote", "averagePrice", "bpCRTDATE", "placeScore", "serviceScore", "priceScore", "sumScore"};
        String[] values = {server.store().newId(), author.id, "", note, "80", ServerStore.now(), "4", "4", "3", "3.5"};
        // A review fills all ten keys, with scores 4, 4 and 3, total 3.5 and price 80. A check-in
        // stops after the first six keys, bpcId through bpCRTDATE, so it carries no scores.
        for (int i = 0; i < (comment ? keys.length : 6); i++) record.put(keys[i], values[i]);
        (comment ? venue.comments : venue.checks).add(record);
        // Returns the stored map itself, so callers can still change it, as the detail test does
        // with bpImgs.
        return record;
    }

    private static String name(RecyclerView list, int position) {
        // Reads the name from a freshly bound holder, so the position need not be on screen.
        return ((TextView) item(list, position).findViewById(R.id.tv_ball_park_name)).getText().toString();
    }

    @Test
    public void browseVenuesWithTabFilterAndSearch() throws Exception {
        // The server keeps the user's location in longitude,latitude order, like locationXY.
        me.location = "121.50,31.20";
        venue("近球场", "1", "121.51,31.20", "");
        ServerStore.Venue far = venue("远球场", "1", "121.60,31.30", "");
        // A type 2 shop, listed only under the business tab.
        venue("球具店", "2", "121.50,31.21", "");
        BPCommentActivity activity = Robolectric.buildActivity(BPCommentActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Only the two type 1 venues are listed at first.
        waitForCount(list, 2);
        // Before any filter, the near venue sits in the second place.
        assertEquals("近球场", name(list, 1));
        // 0.01 degree of longitude at latitude 31.2 is about 111.3 km × cos 31.2° × 0.01 ≈ 0.95
        // km.
        assertEquals("0.95km", ((TextView) item(list, 1).findViewById(R.id.tv_distance)).getText().toString());

        activity.findViewById(R.id.menu_business).performClick();
        waitForCount(list, 1);
        assertEquals("球具店", name(list, 0));
        activity.findViewById(R.id.menu_bpc).performClick();
        waitForCount(list, 2);

        //筛选页选“离我最近”，保存在 EFilterSetting（类型 4）
        activity.findViewById(R.id.add_filter_view).performClick();
        // The filter entry is in the popup opened by the filter button.
        popupClick(R.id.invitation_filter_note);
        Intent request = next(activity, BPCommentFilterActivity.class);
        // The filter screen is built from the recorded intent, and its result intent is handed
        // back below.
        BPCommentFilterActivity filter = Robolectric.buildActivity(BPCommentFilterActivity.class, request).setup().get();
        filter.findViewById(R.id.rl_distance).performClick();
        filter.findViewById(R.id.tv_confirm_filter).performClick();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor("nearest first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "近球场".equals(name(list, 0));
            }
        });
        // The nearest choice is saved locally under filter type 4 as option 6.
        assertEquals("6", session.getEFilterSettingDao().queryBuilder().where(EFilterSettingDao.Properties.Filter_type.eq("4"))
                .unique().getSearch_filter_option());

        ((EditText) activity.findViewById(R.id.et_search)).setText("远");
        activity.findViewById(R.id.btn_search).performClick();
        // Only the far venue's name contains the search text.
        waitForCount(list, 1);
        item(list, 0).performClick();
        // Clicking the bound item opens the detail page with that venue's id.
        assertEquals(far.info.get("bpCommentId"),
                next(activity, BPCommentDetailInfoActivity.class).getStringExtra("bp_comment_id"));
    }

    @Test
    public void addVenueFromItsForm() throws Exception {
        BPCommentCreateActivity activity = Robolectric.buildActivity(BPCommentCreateActivity.class,
                new Intent().putExtra("businessType", 1)).setup().get();
        // Submitting the empty form is refused with a toast before any request.
        activity.findViewById(R.id.btn_create_ball_park_comment).performClick();
        waitForToast("请您将信息填写完整");

        ((EditText) activity.findViewById(R.id.et_ball_park_name)).setText("世纪球场");
        ((EditText) activity.findViewById(R.id.et_ball_park_phone_number)).setText("02166668888");
        GridView balls = (GridView) activity.findViewById(R.id.gv_ball_type);
        // The fifth ball type box; the server is later expected to store ballType 14.
        balls.getAdapter().getView(4, null, balls).findViewById(R.id.cb_bianji).performClick();
        activity.findViewById(R.id.rl_site).performClick();
        // The map picker answers with a place name and a longitude,latitude pair, which become
        // address and locationXY.
        pick(activity, WatchLocationActivity.class, new Intent().putExtra("name", "世纪大道1号").putExtra("latlng", "121.52,31.23"));
        // Sets the area directly on the activity rather than through a picker.
        activity.onAreaChosen("中国 上海市 上海市");
        activity.findViewById(R.id.iv_add_pic).performClick();
        pickPhoto(activity, activity.findViewById(R.id.loading_view));

        activity.findViewById(R.id.btn_create_ball_park_comment).performClick();
        waitForToast("添加球场成功,今日首次发布+2积分。");
        // The form finishes with result true for the screen that opened it.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("result", false));
        // The store was emptied by reset, so the only venue is the new one.
        ServerStore.Venue venue = server.store().venues.values().iterator().next();
        assertEquals(Arrays.asList("世纪球场", "世纪大道1号", "02166668888", "14", "121.52,31.23", "1", me.id),
                Arrays.asList(venue.info.get("placeName"), venue.info.get("address"), venue.info.get("telphone"), venue.info.get("ballType"),
                        venue.info.get("locationXY"), venue.info.get("businessType"), venue.info.get("user_id")));
        // The first venue added today earns 2 points, matching the toast.
        assertEquals(2, me.points);
    }

    @Test
    public void venueDetailCollectReportCallWallAndOwnersPromotions() throws Exception {
        EFirstLogin first = new EFirstLogin();
        // With bpc_first set to 1, the detail page shows its guide, as checked below.
        first.setBpc_first(1);
        session.getEFirstLoginDao().insert(first);
        // me is the certified owner, so the page offers promotion editing.
        final ServerStore.Venue venue = venue("世纪球场", "1", "121.52,31.23", me.id);
        Map<String, String> sale = new LinkedHashMap<>();
        sale.put("bpcSaleId", "sale-1");
        sale.put("bpSaleImgs", "/upload/sale.png");
        venue.sales.add(sale);
        // A review with its own image, which joins the venue image on the picture wall.
        record(venue, other, "不错", true).put("bpImgs", "/upload/c1.png");
        String id = venue.info.get("bpCommentId");
        final BPCommentDetailInfoActivity activity = Robolectric.buildActivity(BPCommentDetailInfoActivity.class,
                new Intent().putExtra("bp_comment_id", id)).setup().get();
        waitFor("the venue", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "世纪球场".equals(((TextView) activity.findViewById(R.id.tv_ball_park_name)).getText().toString());
            }
        });
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof GuideFragment);
        assertEquals("02112345678", ((TextView) activity.findViewById(R.id.tv_number_detail)).getText().toString());

        activity.findViewById(R.id.iv_menu).performClick();
        popupClick(R.id.menu_collection_view);
        waitForToast("收藏成功");
        assertEquals(Arrays.asList(me.id, "4", id), Arrays.asList(server.store().collections.get(0).get("user_id"),
                server.store().collections.get(0).get("type"), server.store().collections.get(0).get("set_id")));

        // Granted first, so confirming the number's dialog leads straight to the call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.rl_number_check).performClick();
        // With editId 0, only the positive button is pressed.
        answerDialog(0, null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_CALL, "tel:02112345678"), Arrays.asList(call.getAction(), call.getDataString()));

        activity.findViewById(R.id.iv_back_ground).performClick();
        next(activity, WaterFallActivity.class);
        // The wall lists the venue's own image first, then review images.
        assertEquals(Arrays.asList(venue.info.get("bpImgs"), "/upload/c1.png"), WaterfallImages.getImageUrls());

        //认证商户：删除已有的促销，再添加两张，删掉刚加的第二张（每次页面都重新读过促销）
        ViewGroup gallery = (ViewGroup) activity.findViewById(R.id.ll_gallery);
        // Child 0 is the seeded sale; its delete asks for confirmation.
        gallery.getChildAt(0).findViewById(R.id.iv_delete_image).performClick();
        answerDialog(0, null);
        waitForPromotions(activity, venue, 0);
        activity.findViewById(R.id.iv_add_pic).performClick();
        pickPhoto(activity, activity.findViewById(R.id.loading_view));
        waitForToast("恭喜您添加促销成功");
        waitForPromotions(activity, venue, 1);
        // Keeps the first promotion's image path, to check later that it survives deleting the
        // second.
        String kept = venue.sales.get(0).get("bpSaleImgs");
        // Clears recorded toasts, so the next wait needs a fresh success toast rather than the one
        // already shown.
        ShadowToast.reset();
        activity.findViewById(R.id.iv_add_pic).performClick();
        pickPhoto(activity, activity.findViewById(R.id.loading_view));
        waitForToast("恭喜您添加促销成功");
        waitForPromotions(activity, venue, 2);
        // Index 1 is the second promotion just added.
        gallery.getChildAt(1).findViewById(R.id.iv_delete_image).performClick();
        answerDialog(0, null);
        waitForPromotions(activity, venue, 1);
        assertEquals(kept, venue.sales.get(0).get("bpSaleImgs"));
    }

    //服务器上有 count 条促销，页面已读完并列出它们（另加“添加”按钮）
    private static void waitForPromotions(Activity activity, final ServerStore.Venue venue, final int count) throws Exception {
        final ViewGroup gallery = (ViewGroup) activity.findViewById(R.id.ll_gallery);
        final View loading = activity.findViewById(R.id.loading_view);
        waitFor(count + " promotions listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // count + 1 children means one per promotion plus the add button. The hidden
                // loading view shows the page finished reloading.
                return venue.sales.size() == count && gallery.getChildCount() == count + 1 && loading.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void businessCertificationChecksIdCardPhoneAndEmail() throws Exception {
        String id = venue("世纪球场", "1", "121.52,31.23", "").info.get("bpCommentId");
        BPCommentApproveBusinessActivity activity = Robolectric.buildActivity(BPCommentApproveBusinessActivity.class,
                new Intent().putExtra("BPCommentId", id)).setup().get();
        activity.findViewById(R.id.rl_name).performClick();
        // Each field is entered in its own dialog; answerDialog types into the named input and
        // confirms.
        answerDialog(R.id.editText_text, "王老板");
        activity.findViewById(R.id.rl_identity_card).performClick();
        answerDialog(R.id.editText_number, "12345");
        // Five digits are refused; the 18-digit number below is accepted.
        assertEquals("身份证格式不正确,请重新输入。", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rl_identity_card).performClick();
        answerDialog(R.id.editText_number, "310101199001011234");
        activity.findViewById(R.id.rl_phone_number).performClick();
        // Seven digits are refused; the 11-digit number below is accepted.
        answerDialog(R.id.editText_phone, "1380000");
        assertEquals("电话号码不正确,请重新输入。", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rl_phone_number).performClick();
        answerDialog(R.id.editText_phone, "13800000301");
        activity.findViewById(R.id.rl_email).performClick();
        answerDialog(R.id.editText_email, "boss@");
        assertEquals("Email的格式不正确,请重新输入。", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rl_email).performClick();
        answerDialog(R.id.editText_email, "boss@example.com");
        activity.findViewById(R.id.tv_confirm).performClick();
        // All text fields are valid, but with no photos uploaded, confirm is refused.
        assertEquals("照片未上传成功，请重新检查照片。", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_add_identity_card_photo).performClick();
        pickPhoto(activity, activity.findViewById(R.id.loading_view));
        activity.findViewById(R.id.tv_add_business_licence_photo).performClick();
        pickPhoto(activity, activity.findViewById(R.id.loading_view));
        activity.findViewById(R.id.tv_confirm).performClick();
        waitForToast("恭喜您认证已提交，我们会尽快进行审核。");
        // The store keeps the application's kind, user, the four entered values, both photo paths
        // and the venue id in list1 to list8.
        Map<String, String> application = server.store().applications.get(0);
        assertEquals(Arrays.asList("BPCAuthAdd", me.id, "王老板", "310101199001011234", "boss@example.com", "13800000301", id),
                Arrays.asList(application.get("kind"), application.get("list1"), application.get("list2"), application.get("list3"),
                        application.get("list4"), application.get("list5"), application.get("list8")));
        // Both photo fields hold paths of files uploaded to the server.
        assertTrue(application.get("list6").startsWith("/upload/") && application.get("list7").startsWith("/upload/"));
        //等待审核，还不是认证商户
        assertEquals("", server.store().venues.get(id).authUserId);
    }

    @Test
    public void reportAndCorrectVenueData() throws Exception {
        String id = venue("世纪球场", "1", "121.52,31.23", "").info.get("bpCommentId");
        final BPCommentDetailInfoActivity detail = Robolectric.buildActivity(BPCommentDetailInfoActivity.class,
                new Intent().putExtra("bp_comment_id", id)).setup().get();
        waitFor("the venue", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the loading view to go rather than for the name.
                return detail.findViewById(R.id.loading_view).getVisibility() == View.GONE;
            }
        });
        detail.findViewById(R.id.iv_menu).performClick();
        popupClick(R.id.menu_report_view);
        Intent report = next(detail, ReportKindCategoryActivity.class);
        // The report page receives the venue id under "uid" and report type 9.
        assertEquals(Arrays.asList(id, 9), Arrays.asList(report.getStringExtra("uid"), report.getIntExtra("type", 0)));

        detail.findViewById(R.id.tv_debug).performClick();
        BPCommentDebugActivity activity = Robolectric.buildActivity(BPCommentDebugActivity.class,
                next(detail, BPCommentDebugActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("12");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("电话号格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_phone)).setText("021-66668888");
        ((EditText) activity.findViewById(R.id.et_address)).setText("世纪大道2号");
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast("纠错信息已成功提交，我们会尽快核实。");
        assertTrue(activity.isFinishing());
        // Both corrections are joined into list3, phone part first, separated by a comma.
        assertEquals("纠错电话:021-66668888,纠错地址:世纪大道2号", server.store().applications.get(0).get("list3"));

        //只纠正地址，电话留空
        BPCommentDebugActivity addressOnly = Robolectric.buildActivity(BPCommentDebugActivity.class,
                activity.getIntent()).setup().get();
        ((EditText) addressOnly.findViewById(R.id.et_address)).setText("世纪大道3号");
        // The page is built again from the same intent; with the phone empty, only the address
        // part is sent.
        addressOnly.findViewById(R.id.btn_submit).performClick();
        waitFor("the address-only correction", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts applications, since this submit's toast is not checked.
                return server.store().applications.size() == 2;
            }
        });
        assertEquals("纠错地址:世纪大道3号", server.store().applications.get(1).get("list3"));
    }

    @Test
    public void businessInfoAddedThroughTheTextEditor() throws Exception {
        String id = venue("球具店", "2", "121.52,31.23", "").info.get("bpCommentId");
        BPCommentBusinessInfoActivity activity = Robolectric.buildActivity(BPCommentBusinessInfoActivity.class,
                new Intent().putExtra("BPCommentId", id)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The new shop has no business info yet.
        waitForCount(list, 0);
        activity.findViewById(R.id.tv_add).performClick();
        Intent addRequest = next(activity, BPCommentAddBusinessInfoActivity.class);
        final BPCommentAddBusinessInfoActivity add = Robolectric.buildActivity(BPCommentAddBusinessInfoActivity.class, addRequest).setup().get();
        add.findViewById(R.id.tv_add).performClick();
        // Saving with every field empty is refused.
        assertEquals("商户信息不可都为空", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.rl_traffic).performClick();
        Intent textRequest = next(add, BPCommentAddTextActivity.class);
        BPCommentAddTextActivity text = Robolectric.buildActivity(BPCommentAddTextActivity.class, textRequest).setup().get();
        ((EditText) text.findViewById(R.id.et_text)).setText("地铁2号线");
        text.findViewById(R.id.tv_confirm).performClick();
        // Each hop's result is handed back by hand: the text editor to the add page here, then the
        // add page to the list page below.
        shadowOf(add).receiveResult(textRequest, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        add.findViewById(R.id.tv_add).performClick();
        waitFor("the info saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The add page finishes once the server has saved the info.
                return add.isFinishing();
            }
        });
        shadowOf(activity).receiveResult(addRequest, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitForCount(list, 1);
        // The list reloads and shows the traffic text typed in the editor.
        assertEquals("地铁2号线", ((TextView) item(list, 0).findViewById(R.id.tv_traffic)).getText().toString());
    }

    @Test
    public void friendsReviewsAndCheckIns() throws Exception {
        ServerStore.Venue venue = venue("世纪球场", "1", "121.52,31.23", "");
        record(venue, other, "场地很好", true);
        record(venue, other, "来打球了", false);
        String id = venue.info.get("bpCommentId");
        // start_type 110 lists reviews and 120 lists check-ins; each venue list holds one record
        // by other.
        for (int type : new int[]{110, 120}) {
            BPCommentDetailListActivity activity = Robolectric.buildActivity(BPCommentDetailListActivity.class,
                    new Intent().putExtra("BPCommentId", id).putExtra("start_type", type).putExtra("location_xy", "121.52,31.23")).setup().get();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
            waitForCount(list, 1);
            View item = item(list, 0);
            assertEquals("球友", ((TextView) item.findViewById(R.id.tv_user_name)).getText().toString());
            activity.findViewById(R.id.tv_comment).performClick();
            // The bottom button opens the add-review form for 110 and the check-in form for 120,
            // each with the venue id.
            assertEquals(id, next(activity, type == 110 ? BPCommentAddCommentActivity.class : BPCommentCheckInActivity.class).getStringExtra("BPCommentId"));
        }
    }

    private void fillReview(Activity activity, int rated) throws Exception {
        // Bars in the order place, service, value; the first rated bars get a click.
        int[] bars = {R.id.rating_place, R.id.rating_service, R.id.rating_value};
        // Child index 3, 4, 3 in turn, giving 4, 5 and 4 stars for three bars, as
        // writeAReviewAndTheOwnerIsNotified checks.
        for (int i = 0; i < rated; i++) {
            ((MyRatingBar) activity.findViewById(bars[i])).getChildAt(3 + i % 2).performClick();
        }
        activity.findViewById(R.id.rl_average_price).performClick();
        // An average price of 80 is typed into the dialog.
        answerDialog(R.id.editText, "80");
        activity.findViewById(R.id.rl_comment).performClick();
        // The comment text comes back from the text editor as the "text" extra.
        pick(activity, BPCommentAddTextActivity.class, new Intent().putExtra("text", "场地很好"));
        activity.findViewById(R.id.iv_add_pic).performClick();
        pickPhoto(activity, activity.findViewById(R.id.loading_view));
    }

    @Test
    public void writeAReviewAndTheOwnerIsNotified() throws Exception {
        // other owns this venue, so other receives the notice.
        ServerStore.Venue venue = venue("世纪球场", "1", "121.52,31.23", other.id);
        String id = venue.info.get("bpCommentId");
        BPCommentAddCommentActivity activity = Robolectric.buildActivity(BPCommentAddCommentActivity.class,
                new Intent().putExtra("BPCommentId", id)).setup().get();
        fillReview(activity, 3);
        activity.findViewById(R.id.btn_create_comment).performClick();
        waitForToast("点评成功,今日首次点评+1积分。");
        Map<String, String> review = venue.comments.get(0);
        // The review holds stars 4, 5 and 4 from fillReview, a total of "4.0" and price 80.
        assertEquals(Arrays.asList(me.id, "场地很好", "4", "5", "4", "4.0", "80"), Arrays.asList(review.get("user_id"), review.get("bpNote"),
                review.get("placeScore"), review.get("serviceScore"), review.get("priceScore"), review.get("sumScore"), review.get("averagePrice")));
        // The first review of the day earns 1 point, matching the toast.
        assertEquals(1, me.points);
        //商户上线后收到 19 号通知（11：点评了球场）
        receiveNoticesAs(other, 19, 1);
        // Status 11, the venue id as record id, and the reviewer as user id.
        assertEquals(Arrays.asList(11, id, me.id), Arrays.asList(session.getEChatMsgDao().loadAll().get(0).getStatus(),
                session.getEChatMsgDao().loadAll().get(0).getRecord_id(), session.getEChatMsgDao().loadAll().get(0).getUser_id()));
    }

    @Test
    public void checkInOnlyOnSite() throws Exception {
        ServerStore.Venue venue = venue("世纪球场", "1", "121.52,31.23", "");
        //定位替身：离球场约 11 公里
        System.setProperty("ballcircle.location", "31.33,121.52");
        // The override is latitude,longitude: 31.33 against the venue's 31.23 is 0.1 degree of
        // latitude, about 11 km.
        final BPCommentCheckInActivity activity = Robolectric.buildActivity(BPCommentCheckInActivity.class,
                new Intent().putExtra("BPCommentId", venue.info.get("bpCommentId")).putExtra("location_xy", "121.52,31.23")).setup().get();
        activity.findViewById(R.id.rl_average_price).performClick();
        answerDialog(R.id.editText, "60");
        activity.findViewById(R.id.rl_comment).performClick();
        pick(activity, BPCommentAddTextActivity.class, new Intent().putExtra("text", "来打球了"));
        activity.findViewById(R.id.iv_add_pic).performClick();
        pickPhoto(activity, activity.findViewById(R.id.loading_view));
        // Snapshot of the stored files after the first photo, to check later which upload the
        // check-in used.
        final Set<String> firstUpload = new HashSet<>(server.store().files.keySet());
        //相册里一张读不出的图：压缩失败，没有上传
        activity.findViewById(R.id.iv_add_pic).performClick();
        // This file is never written, so reading it fails.
        choosePhoto(activity, new File(TestBackend.photo().getParent(), "gone.png").getPath());
        // Gives the failed compress 500 ms of main-looper time; nothing is uploaded.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        //再选一张，没传完就删掉
        activity.findViewById(R.id.iv_add_pic).performClick();
        choosePhoto(activity, TestBackend.photo().getPath());
        ((LinearLayout) activity.findViewById(R.id.ll_gallery)).getChildAt(2).findViewById(R.id.iv_delete_image).performClick();
        // Waits for the deleted photo's upload to settle, so nothing is still running at check-in.
        waitFor("the last upload", () -> server.store().files.size() > firstUpload.size()
                && activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        activity.findViewById(R.id.btn_check_in).performClick();
        // Runs the work posted by the check-in click before polling for the snackbar.
        shadowOf(getMainLooper()).idle();
        waitFor("the distance check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "您未到达约定地点不能实地签到".equals(snackbar(activity));
            }
        });
        // The distance check stops the check-in before it reaches the server.
        assertTrue(venue.checks.isEmpty());

        //到了球场（约 100 米），重新定位后签到
        System.setProperty("ballcircle.location", "31.2309,121.52");
        // Relocating reads the new override: 31.2309 is 0.0009 degree, about 100 m, from 31.23.
        activity.findViewById(R.id.rl_location).performClick();
        // The toast reports that GPS positioning succeeded.
        assertEquals("GPS卫星定位成功。", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_check_in).performClick();
        waitForToast("实地签到成功,今日首次签到+2积分。");
        assertEquals(Arrays.asList(me.id, "来打球了", "60"), Arrays.asList(venue.checks.get(0).get("user_id"),
                venue.checks.get(0).get("bpNote"), venue.checks.get(0).get("averagePrice")));
        // The check-in image is one of the files stored after the first photo, so neither the
        // failed nor the deleted photo was used.
        assertTrue(firstUpload.contains(venue.checks.get(0).get("bpImgs")));
        // The first check-in of the day earns 2 points.
        assertEquals(2, me.points);
    }

    @Test
    public void aUsersVenuesAddedReviewedOnTheirPage() throws Exception {
        ServerStore.Venue hers = venue("她的球场", "1", "121.52,31.23", "");
        // Only this venue has me as the adder; venue() makes other the adder of every other venue.
        venue("我的球场", "1", "121.52,31.23", "").info.put("user_id", me.id);
        record(hers, me, "好", true);
        UserDetailBallParkCommentActivity page = Robolectric.buildActivity(UserDetailBallParkCommentActivity.class,
                new Intent().putExtra("pageUid", other.id)).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        // other's page lists only what other added: her venue, not the one reassigned to me.
        waitForCount(list, 1);
        assertEquals("她的球场", name(list, 0));

        UserDetailBallParkCommentActivity mine = Robolectric.buildActivity(UserDetailBallParkCommentActivity.class,
                new Intent().putExtra("pageUid", me.id)).setup().get();
        final RecyclerView myList = (RecyclerView) mine.findViewById(R.id.recycler_view);
        waitForCount(myList, 1);
        assertEquals("我的球场", name(myList, 0));
        // Switches to the tab of venues the user reviewed; me reviewed hers.
        mine.findViewById(R.id.menu_invitation_sign_up).performClick();
        waitFor("the reviewed tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "她的球场".equals(name(myList, 0));
            }
        });
    }

    @Test
    public void reviewNeedsEveryRatingAndGivesPointsOncePerDay() throws Exception {
        // Records an action of kind "14" by me for today; the toast expected below then lacks the
        // first-of-day bonus text.
        server.store().didToday(me.id, "14", 1);
        ServerStore.Venue venue = venue("世纪球场", "1", "121.52,31.23", "");
        BPCommentAddCommentActivity activity = Robolectric.buildActivity(BPCommentAddCommentActivity.class,
                new Intent().putExtra("BPCommentId", venue.info.get("bpCommentId"))).setup().get();
        // Only the place bar is rated, so submitting asks for the service rating.
        fillReview(activity, 1);
        activity.findViewById(R.id.btn_create_comment).performClick();
        waitForToast("请对服务进行评分");
        ((MyRatingBar) activity.findViewById(R.id.rating_service)).getChildAt(2).performClick();
        ((MyRatingBar) activity.findViewById(R.id.rating_value)).getChildAt(2).performClick();
        // Child 2 gives three stars to both missing bars, so this submit is complete.
        activity.findViewById(R.id.btn_create_comment).performClick();
        waitForToast("点评成功");
        // Only the second, complete submit was stored.
        assertEquals(1, venue.comments.size());
        assertEquals(1, me.points);
    }
}
