/*
 * Fills a ContactsContract provider, backed by AppHost.PhoneContacts and its SQLite database, with
 * five contacts before each test. The tests then drive ContactsNFavorites through listing,
 * searching, the Favorites tab and adding a contact. They open ContactsDetailView and check the
 * rows it shows, the photo, and the intents for dialling, SMS, email and editing. Rows are read
 * back as text by shown(), and views are clicked by their text through tap(). The last test checks
 * WorldUtil.chagePhoneNumber against a table of country, type and number.
 */
package com.RenviMex.Nizcall000.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.RenviMex.Nizcall000.AppHost;
import com.RenviMex.Nizcall000.Call000MainTab;
import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.db.DBFileCopier;
import com.RenviMex.Nizcall000.utils.Call000Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Base64;

/** Jobs 23-26 (GAPS.md §1): contacts, search, favorites, add, contact detail; WorldUtil formatting. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Expected full list in the form shown() gives: the digit-led name first, then Latin names
	 * regardless of case, then Hangul, each followed by a comma.
	 */
	private static final String ALL = "3D Studio,Ann Park,bob Lee,John Smith,김민수,";
	/**
	 * Base64 image whose decoded bytes become contact 2's photo; a detail test expects a bitmap of
	 * width 1.
	 */
	private static final String PHOTO_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
	private AppHost.PhoneContacts contacts;
	private SQLiteDatabase db;

	@Before
	public void phoneContacts() {
		// Registered under ContactsContract.AUTHORITY so that the app's contact queries read this
		// database.
		contacts = Robolectric.setupContentProvider(AppHost.PhoneContacts.class, ContactsContract.AUTHORITY);
		db = contacts.db;
		// The third argument marks a favourite: the contacts given 1 (Ann Park, 김민수) are exactly
		// the ones the Favorites tab lists.
		contacts.contact("1", "John Smith", 0);
		// For phone rows, type 2 shows as MOBILE, 1 as HOME and 5 as FAX on the detail screen;
		// note, nickname and website rows exist only so that searches on data can find them.
		contacts.data("1", "John Smith", "email_v2", "john@corp.example", 1);
		contacts.data("1", "John Smith", "note", "golf partner", null);
		contacts.contact("2", "김민수", 1);
		contacts.data("2", "김민수", "phone_v2", "01012345678", 2);
		contacts.data("2", "김민수", "phone_v2", "+82 2-123-4567", 1);
		contacts.data("2", "김민수", "phone_v2", "021234567", 5);
		contacts.data("2", "김민수", "email_v2", "minsu@mail.example", 1);
		// The photo row is inserted directly, with raw bytes in data15 and id 99; the next
		// statement points every row of contact 2 at it through photo_id.
		db.execSQL("INSERT INTO data (_id, contact_id, mimetype, data15) VALUES (99, '2', 'vnd.android.cursor.item/photo', ?)",
				new Object[] {Base64.getDecoder().decode(PHOTO_1X1)});
		db.execSQL("UPDATE data SET photo_id='99' WHERE contact_id='2'");
		contacts.contact("3", "bob Lee", 0);
		contacts.data("3", "bob Lee", "nickname", "Skipper", null);
		contacts.contact("4", "Ann Park", 1);
		contacts.data("4", "Ann Park", "phone_v2", "01011112222", 2);
		contacts.data("4", "Ann Park", "email_v2", "ann@park.example", 1);
		contacts.contact("5", "3D Studio", 0);
		contacts.data("5", "3D Studio", "website", "threed.example", null);
	}

	@After
	public void closeContacts() {
		// Closed after each test, because a new provider and database are set up before each one.
		db.close();
	}

	/**
	 * Renders each adapter row. Detail rows have a data_type view and give "TYPE text"; list rows
	 * give only name_text. Each entry ends with a comma, so an empty list yields "".
	 */
	private static String shown(ListActivity screen) {
		ListAdapter adapter = screen.getListAdapter();
		String s = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, screen.getListView());
			TextView type = (TextView) row.findViewById(R.id.data_type);
			s += (type != null ? type.getText() + " " + ((TextView) row.findViewById(R.id.data_text)).getText()
					: ((TextView) row.findViewById(R.id.name_text)).getText()) + ",";
		}
		return s;
	}

	private static void search(Activity screen, String text) {
		((TextView) screen.findViewById(R.id.contact_search_edit)).setText(text);
	}

	/**
	 * Depth-first search of the view tree for a TextView whose text equals text. It clicks the
	 * first match and returns performClick's result, or false when nothing matches.
	 */
	private static boolean tap(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
		}
		return false;
	}

	/**
	 * Robolectric removes the intent it returns, so each call yields the next activity started
	 * after the previous call.
	 */
	private static Intent started(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Returns the bitmap behind the detail's contact image; it is null when the stored photo bytes
	 * are cleared.
	 */
	private static Bitmap photo(Activity detail) {
		return ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.image_contact)).getDrawable()).getBitmap();
	}

	@Test
	public void job23ListSortedAndSearchByNameAndData() {
		ContactsNFavorites tab = Robolectric.buildActivity(ContactsNFavorites.class).setup().get();
		assertEquals(ALL, shown(tab));
		// Pairs of query and expected list. They cover Hangul initial consonants, a
		// case-insensitive substring, Latin initials, and matches in the note, phone digits,
		// email, nickname and website.
		String[][] searches = {{"ㄱㅁ", "김민수,"}, {"MIT", "John Smith,"}, {"js", "John Smith,"}, {"golf", "John Smith,"},
				{"5678", "김민수,"}, {"corp", "John Smith,"}, {"skipper", "bob Lee,"}, {"threed", "3D Studio,"}};
		for (String[] s : searches) {
			search(tab, s[0]);
			// The query is passed as the message so that a failure names it.
			assertEquals(s[0], s[1], shown(tab));
		}
	}

	@Test
	public void job24FavoritesAndTheirSearch() {
		ContactsNFavorites tab = Robolectric.buildActivity(ContactsNFavorites.class).setup().get();
		assertTrue(tap(tab.getWindow().getDecorView(), "Favorites"));
		assertEquals("Ann Park,김민수,", shown(tab));
		search(tab, "ㄱ");
		assertEquals("김민수,", shown(tab));
		// Position 0 of the filtered favourites is 김민수, so the detail opens with ID 2.
		tab.getListView().performItemClick(null, 0, 0);
		Intent open = started(tab);
		assertEquals(ContactsDetailView.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("ID"));
		search(tab, "a");
		assertEquals("Ann Park,", shown(tab));
		// Clearing the search brings back both favourites, in the same order as before.
		search(tab, "");
		assertEquals("Ann Park,김민수,", shown(tab));
		assertTrue(tap(tab.getWindow().getDecorView(), "All contacts"));
		assertEquals(ALL, shown(tab));
	}

	@Test
	public void job24SearchTypedOnContactsCarriesToFavorites() {
		ContactsNFavorites tab = Robolectric.buildActivity(ContactsNFavorites.class).setup().get();
		// Text typed on the Contacts tab stays in force on Favorites, and position 0 there is Ann
		// Park, whose ID is 4.
		search(tab, "park");
		assertTrue(tap(tab.getWindow().getDecorView(), "Favorites"));
		assertEquals("Ann Park,", shown(tab));
		tab.getListView().performItemClick(null, 0, 0);
		assertEquals("4", started(tab).getStringExtra("ID"));
	}

	@Test
	public void job25AddContactOpensEditorAndListReloads() {
		ActivityController<ContactsNFavorites> tab = Robolectric.buildActivity(ContactsNFavorites.class).setup();
		tab.get().findViewById(R.id.add_button).performClick();
		Intent add = started(tab.get());
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("vnd.android.cursor.dir/contact", add.getType());
		// Zoe is written straight into the provider. Restarting the activity reloads the list,
		// where she sorts after the Latin names and before Hangul.
		contacts.contact("6", "Zoe", 0);
		tab.pause().stop().restart().start().resume();
		assertEquals("3D Studio,Ann Park,bob Lee,John Smith,Zoe,김민수,", shown(tab.get()));
	}

	@Test
	public void job26DetailShowsNumbersAndTapDialsInTheApp() throws Exception {
		// With region KO, the mobile number is shown with dashes, while the HOME and FAX values
		// are shown as stored; position 4 in the full list is 김민수.
		Call000Status.SetRegion(AppHost.app(), Call000Status.LOCATION_KO);
		ContactsNFavorites tab = Robolectric.buildActivity(ContactsNFavorites.class).setup().get();
		tab.getListView().performItemClick(null, 4, 0);
		ListActivity detail = (ListActivity) AppHost.launch(started(tab)).get();
		assertEquals("김민수", ((TextView) detail.findViewById(R.id.contact_list_text)).getText().toString());
		assertEquals("MOBILE 010-1234-5678,HOME +82 2-123-4567,FAX 021234567,EMAIL minsu@mail.example,", shown(detail));
		assertEquals(1, photo(detail).getWidth());
		// Row 1 holds "+82 2-123-4567". The number dialled is 021234567: +82 becomes a leading 0,
		// and the space and dash are dropped.
		detail.getListView().performItemClick(null, 1, 0);
		Intent dial = started(detail);
		assertEquals(Call000MainTab.class.getName(), dial.getComponent().getClassName());
		assertEquals("021234567", dial.getStringExtra("recent"));
		assertTrue(detail.isFinishing() && tab.isFinishing());
		// The SIP service is bound before Call000MainTab is launched; its current tab then shows
		// the passed number in num_container.
		AppHost.bindSipService();
		Activity dialer = ((TabActivity) AppHost.launch(dial).get()).getLocalActivityManager().getCurrentActivity();
		assertEquals("021234567", ((TextView) dialer.findViewById(R.id.num_container)).getText().toString());
	}

	@Test
	public void job26LongPressOnANumberOffersTheQuickCall() throws Exception {
		new DBFileCopier(AppHost.app());
		Call000Status.SetRegion(AppHost.app(), Call000Status.LOCATION_KO);
		// Clearing the photo bytes leaves the detail with a drawable whose bitmap is null.
		db.execSQL("UPDATE data SET data15=NULL WHERE _id=99");
		ContactsNFavorites tab = Robolectric.buildActivity(ContactsNFavorites.class).setup().get();
		tab.getListView().performItemClick(null, 4, 0);
		ListActivity detail = (ListActivity) AppHost.launch(started(tab)).get();
		assertNull(photo(detail));
		ListView rows = detail.getListView();
		// A long press on row 0, the mobile number, offers two quick-call items. Choosing item 1
		// dials 01012345678 with accesstype 1 and finishes both screens.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0));
		AlertDialog quick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(quick).getItems().length);
		shadowOf(quick).clickOnItem(1);
		Intent dial = started(detail);
		assertEquals(Call000MainTab.class.getName(), dial.getComponent().getClassName());
		assertEquals("01012345678", dial.getStringExtra("recent"));
		assertEquals("1", dial.getStringExtra("accesstype"));
		assertTrue(detail.isFinishing() && tab.isFinishing());
	}

	@Test
	public void job26SmsEmailEditBackAndDefaultPhoto() throws Exception {
		ContactsNFavorites tab = Robolectric.buildActivity(ContactsNFavorites.class).setup().get();
		// Position 1 is Ann Park, who has no photo row, so the detail falls back to default_icon.
		tab.getListView().performItemClick(null, 1, 0);
		ActivityController<? extends Activity> ann = AppHost.launch(started(tab));
		ListActivity detail = (ListActivity) ann.get();
		Bitmap icon = BitmapFactory.decodeResource(detail.getResources(), R.drawable.default_icon);
		assertTrue(icon.sameAs(photo(detail)));
		// Idling the main looper lays out the list, so getChildAt(0) returns a real row.
		shadowOf(Looper.getMainLooper()).idle();
		// The action icon on the mobile row opens an SMS to the digits only.
		detail.getListView().getChildAt(0).findViewById(R.id.image_act1).performClick();
		Intent sms = started(detail);
		assertEquals(Intent.ACTION_SENDTO + " smsto:01011112222", sms.getAction() + " " + sms.getData());
		detail.getListView().performItemClick(null, 1, 0);
		assertEquals("mailto:ann@park.example", started(detail).getData().toString());
		assertTrue(tap(detail.getWindow().getDecorView(), "Edit"));
		assertEquals("content://com.android.contacts/contacts/4", started(detail).getData().toString());
		// After the mobile number is changed in the database, restarting the detail reloads its
		// rows with the new number formatted.
		db.execSQL("UPDATE data SET data1='01099998888' WHERE contact_id='4' AND data2='2'");
		ann.pause().stop().restart().start().resume();
		assertEquals("MOBILE 010-9999-8888,EMAIL ann@park.example,", shown(detail));
		assertTrue(tap(detail.getWindow().getDecorView(), "Back"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void worldUtilDashesByCountryTypeAndLength() {
		// Each case gives country, number type, input and expected output. Korean mobile numbers
		// split 3-3-4 or 3-4-4 by length. Korean type 1 covers 7-digit local, 1588, Seoul 02 and
		// three-digit area codes. A 02 number as type 2, any type 5 number, an 11-digit US number
		// and Japan stay unchanged, and null stays null.
		String[][] cases = {{"KR", "2", "0101234567", "010-123-4567"}, {"KR", "2", "01012345678", "010-1234-5678"},
				{"KR", "1", "1234567", "123-4567"}, {"KR", "1", "15881234", "1588-1234"}, {"KR", "1", "021234567", "02-123-4567"},
				{"KR", "1", "0212345678", "02-1234-5678"}, {"KR", "1", "0311234567", "031-123-4567"},
				{"KR", "1", "07012345678", "070-1234-5678"}, {"KR", "2", "021234567", "021234567"}, {"KR", "5", "0212345678", "0212345678"},
				{"KR", "1", null, null}, {"US", "2", "2135551234", "213-555-1234"}, {"US", "1", "12135551234", "12135551234"},
				{"JP", "2", "01012345678", "01012345678"}};
		for (String[] c : cases) {
			// The language argument is always "ko"; country plus input serve as the failure
			// message.
			assertEquals(c[0] + c[2], c[3], WorldUtil.chagePhoneNumber(c[2], "ko", c[0], Integer.parseInt(c[1])));
		}
	}
}
