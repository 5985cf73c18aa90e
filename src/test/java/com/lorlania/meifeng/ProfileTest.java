/*
 * Robolectric tests that drive the worker's identity, profile, case and certificate screens
 * against the stub server, then check both what the screens show and what the server stored. Each
 * test logs in, opens a screen, and plays the user through clicks and typing. The helpers at the
 * end stand in for the device: the permission screen, the photo picker and the relaying of
 * activity results. The @Before step fills the media store with four real PNG files so the picker
 * has rows to show. Because answerPermissions and pick take the screen's next started intent, call
 * them right after the click that launches that activity.
 */
package com.lorlania.meifeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.meifeng.activity.AddCaseActivity;
import com.lorlania.meifeng.activity.AuthenticationActivity;
import com.lorlania.meifeng.activity.CertificateListActivity;
import com.lorlania.meifeng.activity.HomePageActivity;
import com.lorlania.meifeng.activity.ModifyAuthenticationActivity;
import com.lorlania.meifeng.activity.ModifyDataActivity;
import com.lorlania.meifeng.activity.QualificationManagementListActivity;
import com.lorlania.meifeng.activity.UploadDocumentsActivity;
import com.lorlania.meifeng.photosel.multiimagechooser.SelectPhotoActivity;
import com.mylhyl.acp.AcpActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Identity, profile, cases and certificates, with the photo picker, against the stub server. */
public class ProfileTest extends AppTest {
	/** Identity entered, but no avatar, ID-card picture or case on the server yet. */
	static final String NO_PICTURES = "13800000003";

	/**
	 * Runs before every test, so each test sees the same four photos in the media store.
	 */
	@Before
	public void takePhotos() throws Exception {
		// Uses the app's own resolver, which is the one the picker screen queries.
		ContentResolver media = app().getContentResolver();
		for (int i = 0; i < 4; i++) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".png");
			// The media store gives each inserted row a file path in its DATA column. That file
			// does not exist yet, so the loop reads the path back and writes a real image there.
			Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			try (Cursor c = media.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
				c.moveToFirst();
				File file = new File(c.getString(0));
				// Creates the parent folders first, because ImageIO.write fails if the folder is
				// missing.
				file.getParentFile().mkdirs();
				// Widths run from 40 to 43, one per loop pass, so no two photos are identical;
				// each file is a real PNG that the upload code can decode.
				ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", file);
			}
		}
	}

	@Test
	public void identityAfterFirstLoginUploadsBothPicturesAndOpensHome() throws Exception {
		LoginActivity login = login(NEW_USER, PASSWORD);
		// Login starts its next screen asynchronously, so the test polls until an activity has
		// been started before it takes that intent.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		AuthenticationActivity a = open(AuthenticationActivity.class, nextStarted(login));
		assertEquals(NEW_USER, text(a, R.id.fet_authentication_contact_number));

		click(a, R.id.civ_authentication_head_pic);
		// Refusing the permission request shows a toast and no picker, so the avatar stays empty
		// and the submit that follows fails on the missing file.
		answerPermissions(a, false);
		assertEquals("权限拒绝", toast());
		click(a, R.id.fb_authentication_submit);
		assertEquals("文件不存在", toast());

		// With both permissions granted before the click, no permission screen comes between them,
		// and pick can take the picker intent directly.
		grantPhotoPermissions();
		click(a, R.id.civ_authentication_head_pic);
		pick(a, 1);
		click(a, R.id.iv_authentication_ID_card_positive);
		pick(a, 2);
		type(a, R.id.fet_authentication_real_name, "李四");
		type(a, R.id.fet_authentication_ID_number, "420102199202023456");
		type(a, R.id.fet_authentication_home_address, "湖北黄冈");
		type(a, R.id.fet_authentication_present_address, "武汉洪山");
		type(a, R.id.fet_authentication_real_nikename, "李师傅");
		click(a, R.id.fb_authentication_submit);
		assertEquals("提交成功，等待审核", nextToast());
		started(a, HomePageActivity.class);

		// Reads the identity back with the session token from the login above; avatar and ID-card
		// URLs must point to uploaded JPEG copies.
		JSONObject identity = post("user/SearchIdcard", "token=" + token()).getJSONObject("msg");
		assertEquals("李四", identity.getString("real_name"));
		assertJpeg(identity.getString("avatar"));
		assertJpeg(identity.getString("idcard_img"));
		ModifyDataActivity data = open(ModifyDataActivity.class);
		// The status comes from a network call, so the test waits for a non-empty text before
		// comparing it.
		waitFor(() -> text(data, R.id.tv_modify_data_statue).length() > 0);
		assertEquals("审核中", text(data, R.id.tv_modify_data_statue));
	}

	@Test
	public void modifyIdentityTakesNewAvatarAndCroppedCameraPhoto() throws Exception {
		loginAs(VERIFIED);
		ModifyAuthenticationActivity a = open(ModifyAuthenticationActivity.class);
		ImageView avatar = a.findViewById(R.id.civ_modify_authentication_head_pic), card = a.findViewById(R.id.iv_modify_authentication_ID_card_positive);
		// Waits until Picasso has loaded the server's pictures into both views. A later pick or
		// crop would otherwise be overwritten when the load finishes.
		waitForPictures(() -> byPicasso(avatar) && byPicasso(card));
		// The list order matches the ids passed to texts below.
		assertEquals(Arrays.asList("张三", "张师傅", "420102199001011234", "湖北省武汉市江岸区", "湖北省武汉市洪山区", VERIFIED),
				texts(a.getWindow().getDecorView(), R.id.fet_modify_authentication_real_name, R.id.fet_modify_authentication_real_nikename,
						R.id.fet_modify_authentication_ID_number, R.id.fet_modify_authentication_home_address,
						R.id.fet_modify_authentication_present_address, R.id.fet_modify_authentication_contact_number));

		grantPhotoPermissions();
		avatar.performClick();
		pick(a, 0);
		card.performClick();
		// Permissions are already granted, so the dialog's camera button starts the capture intent
		// with no permission screen in between.
		click(ShadowDialog.getLatestDialog(), R.id.btn_take_photo);
		Intent camera = nextStarted(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes the photo into the app's own folder and sends no intent back.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(app().getExternalCacheDir(), new File(photo.getPath()).getParentFile());
		// The result carries a null intent. The crop request's data equals the earlier
		// EXTRA_OUTPUT URI, which shows the screen kept that URI itself.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted(a);
		assertEquals(photo, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in the "data" extra; assertSame shows the view displays that
		// exact bitmap object.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertSame(cropped, ((BitmapDrawable) card.getDrawable()).getBitmap());

		type(a, R.id.fet_modify_authentication_present_address, "武汉市武昌区");
		click(a, R.id.fb_modify_authentication_submit);
		assertEquals("修改成功", nextToast());
		JSONObject identity = post("user/SearchIdcard", "token=" + token()).getJSONObject("msg");
		assertEquals("武汉市武昌区", identity.getString("location"));
		assertJpeg(identity.getString("avatar"));
		assertJpeg(identity.getString("idcard_img"));
		// No copy of the pictures is left where other apps read.
		assertEquals(0, Environment.getExternalStorageDirectory().list((dir, name) -> name.startsWith("IMG_") || name.equals("MultiImageCache")).length);
	}

	@Test
	public void modifyDataShowsCasesDropsTheDeletedOneAndSavesTheFields() throws Exception {
		loginAs(VERIFIED);
		ModifyDataActivity a = open(ModifyDataActivity.class);
		// Profile fields load asynchronously; a non-empty status marks the end of the load.
		waitFor(() -> text(a, R.id.tv_modify_data_statue).length() > 0);
		assertEquals(Arrays.asList("审核通过", "张三", "湖北省武汉市江岸区", VERIFIED, "洪山区、武昌区", "5年"),
				texts(a.getWindow().getDecorView(), R.id.tv_modify_data_statue, R.id.fet_modify_data_real_name, R.id.fet_modify_data_home_address,
						R.id.fet_modify_data_contact_phone, R.id.fet_modify_data_scope_of_service, R.id.fet_modify_data_enter_profession));
		ListView cases = a.findViewById(R.id.lv_modify_data_case);
		waitForPictures(() -> byPicasso(a.findViewById(R.id.civ_modify_data)));
		// getChildCount counts laid-out rows, so this needs the list to have been laid out with
		// both cases visible.
		assertEquals(2, cases.getChildCount());
		View first = cases.getChildAt(0);
		assertEquals("光谷某小区卫生间防水", text(first, R.id.item_tv_modify_data_case_title));
		// The first case has two pictures and the second has one, so each row builds its picture
		// strip from its own case.
		assertEquals(2, ((ViewGroup) first.findViewById(R.id.item_ll_case_pic)).getChildCount());
		assertEquals(1, ((ViewGroup) cases.getChildAt(1).findViewById(R.id.item_ll_case_pic)).getChildCount());

		TextView more = first.findViewById(R.id.item_tv_modify_data_case_show_or_hide);
		more.performClick();
		assertEquals("收回", more.getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_tv_modify_data_case_content_show).getVisibility());
		// Index 3 of getCompoundDrawables is the bottom drawable; the arrow image flips with the
		// text between the expanded and collapsed states.
		assertEquals(R.mipmap.ifo_arrow_up, shadowOf(more.getCompoundDrawables()[3]).getCreatedFromResId());
		more.performClick();
		assertEquals("更多", more.getText().toString());
		assertEquals(R.mipmap.ifo_arrow_down, shadowOf(more.getCompoundDrawables()[3]).getCreatedFromResId());

		// Deleted while expanded: the case that takes its row shows collapsed.
		more.performClick();
		// Deleting changes the adapter count at once; layout() then makes the list rebind its rows
		// so the surviving case is drawn in the reused row view.
		click(first, R.id.item_iv_modify_data_case_del);
		assertEquals(1, cases.getAdapter().getCount());
		layout();
		assertEquals("更多", text(cases.getChildAt(0), R.id.item_tv_modify_data_case_show_or_hide));
		grantPhotoPermissions();
		click(a, R.id.civ_modify_data);
		pick(a, 3);
		type(a, R.id.fet_modify_data_real_nikename, "张工");
		type(a, R.id.fet_modify_data_enter_profession, "8年");
		// A seven-digit number fails the form's phone check, so nothing is sent and a toast
		// explains why.
		type(a, R.id.fet_modify_data_contact_phone, "1380000");
		click(a, R.id.tv_btn_modify_data_complete);
		assertEquals("请输入正确的手机号码", toast());
		type(a, R.id.fet_modify_data_contact_phone, VERIFIED);
		click(a, R.id.tv_btn_modify_data_complete);
		// nextToast waits for the server's reply, whereas toast reads a local validation message.
		assertEquals("资料修改成功", nextToast());

		JSONObject profile = post("user/ProfileRead", "token=" + token()).getJSONObject("msg");
		// The server now holds one case, the former second one, so the delete reached the server
		// and not just the list.
		assertEquals(1, profile.getJSONArray("case").length());
		assertEquals("三室两厅全屋刷漆", profile.getJSONArray("case").getJSONObject(0).getString("title"));
		assertJpeg(profile.getString("avatar"));
		// The form shows the years with a unit suffix, and the server stores just the number.
		assertEquals("8", profile.getString("work_time"));
		// A fresh screen reloads from the server, which shows the edited nickname and years were
		// saved and not just left in the old views.
		ModifyDataActivity again = open(ModifyDataActivity.class);
		waitFor(() -> text(again, R.id.fet_modify_data_real_nikename).length() > 0);
		assertEquals("张工", text(again, R.id.fet_modify_data_real_nikename));
		assertEquals("8年", text(again, R.id.fet_modify_data_enter_profession));
		opens(again, R.id.iv_modify_data_add_case, AddCaseActivity.class);
	}

	/** A submit without new pictures keeps the server's; cancel, a refused camera, the gallery to the crop. */
	@Test
	public void modifyIdentityGalleryCancelAndKeptPictures() throws Exception {
		loginAs(VERIFIED);
		ModifyAuthenticationActivity a = open(ModifyAuthenticationActivity.class);
		// Waits for the server data before typing; otherwise the load would overwrite the typed
		// nickname.
		waitFor(() -> text(a, R.id.fet_modify_authentication_real_name).length() > 0);
		type(a, R.id.fet_modify_authentication_real_nikename, "张工");
		click(a, R.id.fb_modify_authentication_submit);
		assertEquals("修改成功", nextToast());
		JSONObject identity = post("user/SearchIdcard", "token=" + token()).getJSONObject("msg");
		assertEquals("张工", identity.getString("nikename"));
		// With no new picture chosen, the submit leaves the stub server's original image paths in
		// place.
		assertTrue(identity.getString("avatar").endsWith("/img/avatar_worker.png"));
		assertTrue(identity.getString("idcard_img").endsWith("/img/idcard_worker.png"));

		ImageView card = a.findViewById(R.id.iv_modify_authentication_ID_card_positive);
		card.performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
		// The cancel button closes the photo dialog without starting anything.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		card.performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btn_take_photo);
		// Refusing the camera permission leaves the dialog open, so the gallery button can still
		// be tapped on the same dialog.
		answerPermissions(a, false);
		assertEquals("权限拒绝", toast());
		click(ShadowDialog.getLatestDialog(), R.id.btn_pick_photo);
		answerPermissions(a, true);
		// Once the storage permission is allowed, the dialog closes and the gallery pick intent is
		// the next started activity.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent gallery = nextStarted(a);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri chosen = Uri.parse("content://media/external/images/media/3");
		// The gallery returns a content URI, and the crop request must carry that same URI as its
		// data.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
		Intent crop = nextStarted(a);
		assertEquals(chosen, crop.getData());
	}

	/** Without pictures or cases on the server, the identity, profile and home screens fill in the rest. */
	@Test
	public void identityAndProfileWithoutPicturesOrCases() throws Exception {
		loginAs(NO_PICTURES);
		ModifyAuthenticationActivity a = open(ModifyAuthenticationActivity.class);
		// Waits on the nickname, which is filled only after the server reply arrives.
		waitFor(() -> text(a, R.id.fet_modify_authentication_real_nikename).length() > 0);
		assertEquals("王师傅", text(a, R.id.fet_modify_authentication_real_nikename));
		ModifyDataActivity d = open(ModifyDataActivity.class);
		waitFor(() -> text(d, R.id.fet_modify_data_real_nikename).length() > 0);
		assertEquals("王五", text(d, R.id.fet_modify_data_real_name));
		// getCount reads the adapter, so zero means no case rows at all, not just rows that were
		// never laid out.
		assertEquals(0, ((ListView) d.findViewById(R.id.lv_modify_data_case)).getCount());
		HomePageActivity h = open(HomePageActivity.class);
		// The home screen shows the nickname as the user name once its own load finishes.
		waitFor(() -> text(h, R.id.tv_hp_username).equals("王师傅"));
	}

	/** A new account: review failed, no years, no cases; an empty name is refused by the form. */
	@Test
	public void modifyDataOfANewAccountAndAnEmptyName() throws Exception {
		loginAs(NEW_USER);
		ModifyDataActivity a = open(ModifyDataActivity.class);
		waitFor(() -> text(a, R.id.tv_modify_data_statue).length() > 0);
		assertEquals("审核失败", text(a, R.id.tv_modify_data_statue));
		// No years on the server gives an empty field rather than a bare unit suffix.
		assertEquals("", text(a, R.id.fet_modify_data_enter_profession));
		click(a, R.id.tv_btn_modify_data_complete);
		// With the real-name field empty, the form refuses before any request is sent.
		assertEquals("请输入真实姓名", toast());
	}

	@Test
	public void addCaseUploadsTextAndThreePicturesAndShowsInModifyData() throws Exception {
		loginAs(VERIFIED);
		AddCaseActivity a = open(AddCaseActivity.class);
		click(a, R.id.iv_btn_add_case_add_text);
		click(a, R.id.iv_btn_add_case_add_text);
		// A second tap on add-text adds no second block; the content area holds one text item.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_add_case_content)).getChildCount());
		type(a, R.id.item_et_add_case_add_text, "旧卫生间改造，重做防水");
		grantPhotoPermissions();
		click(a, R.id.iv_btn_add_case_add_pic);
		// Four rows are tapped while the limit is three: the fourth tap gives the limit toast and
		// the grid keeps only the first three.
		pick(a, 0, 1, 2, 3);
		assertEquals("最多选择3张", toast());
		assertEquals(3, ((GridView) a.findViewById(R.id.item_gv_add_case_pic)).getAdapter().getCount());
		type(a, R.id.fet_add_case_title, "小户型厨房翻新");
		click(a, R.id.tv_btn_add_case_complete);
		assertEquals("添加成功", nextToast());
		// A successful add closes the screen.
		assertTrue(a.isFinishing());

		ModifyDataActivity data = open(ModifyDataActivity.class);
		ListView cases = data.findViewById(R.id.lv_modify_data_case);
		// Two cases already exist, so a count of 3 means the new case has loaded, last in the
		// list.
		waitFor(() -> cases.getAdapter().getCount() == 3);
		// Builds the third row directly from the adapter, because it may lie below the visible
		// part of the list and have no child view.
		View added = cases.getAdapter().getView(2, null, cases);
		assertEquals("小户型厨房翻新", text(added, R.id.item_tv_modify_data_case_title));
		assertEquals("旧卫生间改造，重做防水", text(added, R.id.item_tv_modify_data_case_content_show));
		assertEquals(3, ((ViewGroup) added.findViewById(R.id.item_ll_case_pic)).getChildCount());
		// The new case sits at index 2 on the server as well; each of its three images must be a
		// JPEG copy.
		JSONObject last = post("user/ProfileRead", "token=" + token()).getJSONObject("msg").getJSONArray("case").getJSONObject(2);
		for (int i = 0; i < 3; i++) assertJpeg(last.getJSONArray("img").getString(i));
	}

	/**
	 * A second tap in the picker takes a photo back; deleting the text block and the picture group leaves them out;
	 * without a title the server refuses.
	 */
	@Test
	public void addCaseLeavesOutWhatWasDeletedAndNeedsATitle() throws Exception {
		loginAs(VERIFIED);
		AddCaseActivity a = open(AddCaseActivity.class);
		click(a, R.id.iv_btn_add_case_add_text);
		type(a, R.id.item_et_add_case_add_text, "不要这段");
		// Deleting the text block means its typed content must not be sent.
		click(a, R.id.item_iv_add_case_del_text);
		click(a, R.id.iv_btn_add_case_add_pic);
		answerPermissions(a, true);
		// Tapping row 1 a second time unselects it, so only row 0 comes back and the grid holds
		// one picture.
		pick(a, 0, 1, 1);
		assertEquals(1, ((GridView) a.findViewById(R.id.item_gv_add_case_pic)).getAdapter().getCount());
		click(a, R.id.item_iv_add_case_del_iv);
		// Deleting the picture group removes its view entirely, leaving the picture area with no
		// children.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.ll_add_case_iv)).getChildCount());
		click(a, R.id.tv_btn_add_case_complete);
		assertEquals("请填写案例标题", nextToast());
		// After the refusal the screen stays open so the user can add a title.
		assertFalse(a.isFinishing());

		type(a, R.id.fet_add_case_title, "只有标题");
		click(a, R.id.tv_btn_add_case_complete);
		assertEquals("添加成功", nextToast());
		JSONObject last = post("user/ProfileRead", "token=" + token()).getJSONObject("msg").getJSONArray("case").getJSONObject(2);
		// The saved case has empty content and no images, so the deleted block and group left
		// nothing behind.
		assertEquals("", last.getString("content"));
		assertEquals(0, last.getJSONArray("img").length());
	}

	@Test
	public void certificatesPageDeleteAddWithDateAndPhotosThenEdit() throws Exception {
		loginAs(VERIFIED);
		CertificateListActivity list = open(CertificateListActivity.class);
		PullToRefreshListView rows = list.findViewById(R.id.prlv_certificate_list);
		ListView shown = rows.getRefreshableView();
		// The list fills asynchronously, and the stub server starts with two certificates.
		waitFor(() -> rows(shown) == 2);
		assertEquals(Arrays.asList("建筑施工特种作业操作资格证", "WH2019001234", "武汉市住房和城乡建设局", "中级", "2027-06-30"),
				rowTexts(shown, 0));
		// A pull-down refresh reloads page 1, which again shows two rows and then ends the
		// refresh.
		pull(rows, true);
		waitFor(() -> !rows.isRefreshing());
		assertEquals(2, rows(shown));
		// Past the last page; an added certificate still reloads from page 1.
		pull(rows, false);
		assertEquals("没有更多数据了。", nextToast());
		assertFalse(rows.isRefreshing());

		// Each row has its own delete button; deleting row 0 leaves the other certificate in the
		// first row.
		click(row(shown, 0), R.id.tv_identification_delete);
		assertEquals("删除成功", nextToast());
		assertEquals(1, rows(shown));
		assertEquals("防水工职业技能等级证书", rowTexts(shown, 0).get(0));
		// The server's list confirms the delete was sent and not just applied to the screen.
		assertEquals(1, post("user/CheckCertification", "token=" + token()).getJSONArray("msg").length());

		click(list, R.id.iv_add);
		Intent add = nextStarted(list);
		UploadDocumentsActivity u = open(UploadDocumentsActivity.class, add);
		assertEquals("上传证件", text(u, R.id.include_title_text));
		type(u, R.id.et_ud_certificates_name, "电工证");
		type(u, R.id.et_ud_certificates_num, "DG2024");
		type(u, R.id.et_ud_level, "初级");
		type(u, R.id.et_ud_certificates_authority, "应急管理局");
		click(u, R.id.rl_selected_date);
		((NumberPicker) u.findViewById(R.id.pv_year)).setValue(2030);
		((NumberPicker) u.findViewById(R.id.pv_month)).setValue(2);
		((NumberPicker) u.findViewById(R.id.pv_day)).setValue(31);
		click(u, R.id.pv_confirm);
		// On confirm the day is cut to the last day of the month, so the field shows day 28.
		assertEquals("2030-02-28", text(u, R.id.et_ud_term_of_validity));
		grantPhotoPermissions();
		click(u, R.id.iv_ud_front);
		pick(u, 0);
		click(u, R.id.iv_ud_opposite);
		pick(u, 1);
		click(u, R.id.fb_ud_submit);
		assertEquals("提交成功", nextToast());
		// The upload screen finishes with result code 1, which this test then hands back to the
		// list screen.
		assertEquals(1, shadowOf(u).getResultCode());
		// Robolectric does not pass results between activities, so the test hands that code to the
		// list, which reloads from page 1.
		shadowOf(list).receiveResult(add, 1, null);
		waitFor(() -> rows(shown) == 2);
		// The new certificate shows in the first row, and the server also lists it first.
		assertEquals(Arrays.asList("电工证", "DG2024", "应急管理局", "初级", "2030-02-28"), rowTexts(shown, 0));
		JSONObject added = post("user/CheckCertification", "token=" + token()).getJSONArray("msg").getJSONObject(0);
		assertJpeg(added.getString("positive"));
		assertJpeg(added.getString("back"));

		// Tapping the row opens the edit screen, whose intent carries a type of "1" and the
		// certificate id used below.
		shown.performItemClick(row(shown, 0), 1, 1);
		Intent edit = nextStarted(list);
		assertEquals("1", edit.getStringExtra("type"));
		UploadDocumentsActivity e = open(UploadDocumentsActivity.class, edit);
		waitFor(() -> text(e, R.id.et_ud_certificates_name).length() > 0);
		assertEquals("证件详情", text(e, R.id.include_title_text));
		// The edit screen loads the stored date and shows it in the same format as the add screen.
		assertEquals("2030-02-28", text(e, R.id.et_ud_term_of_validity));
		type(e, R.id.et_ud_level, "中级");
		click(e, R.id.et_ud_term_of_validity);
		((NumberPicker) e.findViewById(R.id.pv_year)).setValue(2031);
		click(e, R.id.pv_confirm);
		click(e, R.id.fb_ud_submit);
		assertEquals("修改成功", nextToast());
		JSONObject edited = post("user/FindCertification", "token=" + token() + "&id=" + edit.getStringExtra("id")).getJSONObject("msg");
		assertEquals("中级", edited.getString("level"));
		// Only the level and date change, so the front photo URL stays the same as before the
		// edit.
		assertEquals(added.getString("positive"), edited.getString("positive"));
		// Only the year is checked, because the month and day are carried over from the loaded
		// value.
		assertTrue(edited.getString("validity").startsWith("2031-"));
	}

	/** A new certificate needs its name and both photos; a tap beside the date panel closes it unchanged. */
	@Test
	public void newCertificateNeedsNameAndPhotos() throws Exception {
		loginAs(VERIFIED);
		UploadDocumentsActivity u = open(UploadDocumentsActivity.class);
		// With no name, the submit is refused first, before the photos are checked.
		click(u, R.id.fb_ud_submit);
		assertEquals("请填写证件名称", nextToast());
		type(u, R.id.et_ud_certificates_name, "电工证");
		type(u, R.id.et_ud_certificates_num, "DG2024");
		grantPhotoPermissions();
		click(u, R.id.iv_ud_front);
		pick(u, 0);
		click(u, R.id.fb_ud_submit);
		// One photo is not enough; the screen stays open and the server still has its original two
		// certificates.
		assertEquals("请上传证件正反面照片", nextToast());
		assertFalse(u.isFinishing());
		assertEquals(2, post("user/CheckCertification", "token=" + token()).getJSONArray("msg").length());

		click(u, R.id.et_ud_term_of_validity);
		((View) u.findViewById(R.id.pv_panel).getParent()).performClick();
		// The panel is removed from the view tree, not just hidden, and the date field stays
		// empty.
		assertNull(u.findViewById(R.id.pv_panel));
		assertEquals("", text(u, R.id.et_ud_term_of_validity));
	}

	@Test
	public void qualificationListOpensAndItsPullsComplete() {
		// This test logs in nowhere; both pulls still have to end their refreshing state.
		QualificationManagementListActivity a = open(QualificationManagementListActivity.class);
		assertEquals("资质管理", text(a, R.id.include_title_text));
		PullToRefreshListView list = a.findViewById(R.id.prlv_qm_list);
		pull(list, true);
		assertFalse(list.isRefreshing());
		pull(list, false);
		assertFalse(list.isRefreshing());
	}

	// Playing the user and the device.

	/** The texts of a certificate row (i a data row). */
	static List<String> rowTexts(ListView list, int i) {
		// The order is name, number, issuing body, level and validity, matching the lists the
		// tests compare against.
		return texts(row(list, i), R.id.tv_identification_document, R.id.tv_number, R.id.tv_mechanism_name, R.id.tv_grade,
				R.id.tv_term_of_validity);
	}

	/** The server keeps the uploaded file, a JPEG copy. */
	static void assertJpeg(String url) throws Exception {
		// Uploaded files are served under /files/, while the server's bundled images are not, so
		// this also tells an upload from a kept original.
		assertTrue(url, url.contains("/files/"));
		byte[] b = new URL(url).openStream().readNBytes(2);
		// Joins the first two bytes big-endian; every JPEG file begins with the bytes 0xFF 0xD8.
		assertEquals(0xffd8, (b[0] & 0xff) << 8 | b[1] & 0xff);
	}

	/**
	 * Reads each id's text in the order given, so tests can compare a whole form in one
	 * assertEquals.
	 */
	static List<String> texts(View v, int... ids) {
		List<String> texts = new ArrayList<>();
		for (int id : ids) texts.add(text(v, id));
		return texts;
	}

	/** Whether Picasso has put its picture into the view. */
	static boolean byPicasso(ImageView v) {
		// Compares by simple class name, so the test needs no reference to Picasso's drawable
		// type.
		return v.getDrawable() != null && v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
	}

	static void grantPhotoPermissions() {
		// Granting both permissions up front makes screens skip the permission request screen.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** The permission request that the screen started: the user allows or refuses it. */
	static void answerPermissions(Activity from, boolean allow) {
		// The screen's permission request is an intent to AcpActivity; the test builds that
		// activity itself to answer it.
		Intent ask = nextStarted(from);
		AcpActivity acp = Robolectric.buildActivity(AcpActivity.class, ask).setup().get();
		String[] asked = ask.getStringArrayExtra("permissions");
		// Grants at the app level before replying, so any later permission check by the screen
		// agrees with the answer.
		if (allow) shadowOf(app()).grantPermissions(asked);
		int[] answers = new int[asked.length];
		// Gives one answer per requested permission; the answers array must match the asked array
		// in length.
		Arrays.fill(answers, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		acp.onRequestPermissionsResult(1, asked, answers);
	}

	/** The picker that the screen started: the media store lists the photos, the user taps rows and confirms. */
	static void pick(Activity from, int... rows) {
		Intent request = nextStarted(from);
		// Builds the picker from the screen's own request, so any limit that request carries
		// applies.
		SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, request).setup().get();
		GridView grid = picker.findViewById(R.id.gv_photo_picker);
		// Each tap passes the same number as position and id; repeated numbers tap the same row
		// again.
		for (int row : rows) grid.performItemClick(null, row, row);
		click(picker, R.id.tv_photo_picker_confirm);
		// Sends the picker's result code and data back to the screen that asked, as the system
		// would on return.
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
