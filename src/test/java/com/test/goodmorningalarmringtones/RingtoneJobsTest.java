package com.test.goodmorningalarmringtones;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.test.goodmorningalarmringtones.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs, each through the app as it joins itself: the splash opens Home, and the tests tap the
 * rows that Home's fragments show. The device's media and contacts providers are small stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneJobsTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String CONTACTS = Manifest.permission.WRITE_CONTACTS;
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Goodmorning Alarm Ringtones");

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private MediaStandIn media;
    private ContactsStandIn contacts;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(STORAGE, CONTACTS);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        media = Robolectric.setupContentProvider(MediaStandIn.class, "media");
        contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void splashOpensHomeAfterThreeSecondsOrAtOnceOnTouch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity touched = Robolectric.buildActivity(SplashActivity.class).setup().get();
        touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(HomeActivity.class.getName(), shadowOf(touched).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull("the touch cancels the timed start", shadowOf(touched).getNextStartedActivity());
    }

    @Test
    public void homeShowsBothPagesAndAsksForTheMissingPermission() {
        shadowOf(app).denyPermissions(STORAGE);
        openHome();
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.viewPager);
        assertEquals("Ringtones", pager.getAdapter().getPageTitle(0));
        assertEquals("Favorites", pager.getAdapter().getPageTitle(1));
        assertArrayEquals(new String[]{STORAGE}, shadowOf(home.get()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void ringtonesGridShowsNamesThumbnailsAndFavoriteState() {
        saveFavorites("Rooster Call");
        openHome();
        String[] names = app.getResources().getStringArray(R.array.ringtone_list);
        assertEquals(names.length, grid(RingtoneFragment.class).getCount());
        for (int i = 0; i < 4; i++) {
            View row = row(RingtoneFragment.class, i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tvRingtoneTitle)).getText().toString());
            assertEquals(Utility.mThumbIds[i], imageId(row, R.id.ivRingtone));
            assertEquals(i == 2 ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite, imageId(row, R.id.ivFavorite));
        }
    }

    @Test
    public void tapPlaysTheRowSoundAndStopsTheOnePlaying() {
        openHome();
        GridView grid = grid(RingtoneFragment.class);
        grid.performItemClick(null, 1, 0);
        assertEquals(R.raw.sunrise_bells, playing(0));
        grid.performItemClick(null, 3, 0);
        assertEquals(R.raw.gentle_wake_up, playing(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        home.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void favoritesTapPlaysTheFavoriteSoundAndLeavingThePageStopsIt() {
        saveFavorites("Happy Morning");
        openHome();
        showPage(1);
        grid(FavoriteFragment.class).performItemClick(null, 0, 0);
        assertEquals(R.raw.happy_morning, playing(0));
        showPage(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void heartAddsAndRemovesTheFavoriteAndFavoritesShowsTheSet() {
        openHome();
        ImageView heart = row(RingtoneFragment.class, 0).findViewById(R.id.ivFavorite);
        heart.performClick();
        assertEquals(Collections.singleton("Morning Birds"), favorites());
        assertEquals(R.drawable.ic_favorite_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("Favorite Added", ShadowToast.getTextOfLatestToast());
        heart.performClick();
        assertTrue(favorites().isEmpty());
        assertEquals(R.drawable.ic_favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("Favorite Removed", ShadowToast.getTextOfLatestToast());

        row(RingtoneFragment.class, 2).findViewById(R.id.ivFavorite).performClick();
        showPage(1);
        GridView favoriteGrid = grid(FavoriteFragment.class);
        assertEquals(1, favoriteGrid.getCount());
        assertEquals("Rooster Call", ((TextView) row(FavoriteFragment.class, 0).findViewById(R.id.tvRingtoneTitle)).getText().toString());
        row(FavoriteFragment.class, 0).findViewById(R.id.ivFavorite).performClick();
        assertEquals(0, favoriteGrid.getCount());
        assertTrue(favorites().isEmpty());
    }

    @Test
    public void shareSendsATempCopyOrTheSavedCopy() throws Exception {
        openHome();
        row(RingtoneFragment.class, 0).findViewById(R.id.ivShare).performClick();
        File temp = new File(Environment.getExternalStorageDirectory(), "temp.mp3");
        assertEquals(Uri.fromFile(temp), sharedStream());
        assertArrayEquals(raw(R.raw.morning_birds), Files.readAllBytes(temp.toPath()));

        chooseOption(RingtoneFragment.class, 1, 0);
        row(RingtoneFragment.class, 1).findViewById(R.id.ivShare).performClick();
        assertEquals(Uri.fromFile(new File(folder, "Sunrise Bells.mp3")), sharedStream());
    }

    @Test
    public void saveWritesTheFileOnceThenSaysItExists() throws Exception {
        openHome();
        chooseOption(RingtoneFragment.class, 2, 0);
        assertArrayEquals(raw(R.raw.rooster_call), Files.readAllBytes(new File(folder, "Rooster Call.mp3").toPath()));
        assertTrue(dialogText().startsWith("Ringtone saved"));
        chooseOption(RingtoneFragment.class, 2, 0);
        assertEquals("Ringtone already exists", dialogText());
    }

    @Test
    public void setAsRingtoneAlarmAndNotificationPointsEachDefaultAtItsMediaRow() {
        openHome();
        String[][] cases = {
                {"1", Settings.System.RINGTONE, MediaStore.Audio.Media.IS_RINGTONE, "Ringtone set successfully"},
                {"3", Settings.System.ALARM_ALERT, MediaStore.Audio.Media.IS_ALARM, "Alarm ringtone set successfully"},
                {"4", Settings.System.NOTIFICATION_SOUND, MediaStore.Audio.Media.IS_NOTIFICATION, "Notification ringtone set successfully"},
        };
        for (String[] c : cases) {
            chooseOption(RingtoneFragment.class, 0, Integer.parseInt(c[0]));
            Uri set = Uri.parse(Settings.System.getString(app.getContentResolver(), c[1]));
            ContentValues row = media.row(set);
            assertEquals("Morning Birds", row.getAsString(MediaStore.MediaColumns.TITLE));
            assertTrue(row.getAsBoolean(c[2]));
            assertEquals(c[3], dialogText());
        }
        assertEquals("the same file keeps one row", 1, media.liveRows());

        String ringtoneDefault = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
        media.refuseInserts = true;
        chooseOption(RingtoneFragment.class, 1, 1);
        assertEquals("a refused insert keeps the default", ringtoneDefault, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("Failed to set ringtone", dialogText());
    }

    @Test
    public void withoutTheWriteSettingsGrantTheAppsSettingsPageOpensAndNothingIsSet() {
        openHome();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        chooseOption(RingtoneFragment.class, 0, 1);
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, opened.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), opened.getData());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals(0, media.liveRows());
    }

    @Test
    public void contactRingtoneSetsThePickedContactsCustomRingtone() {
        openHome();
        chooseOption(RingtoneFragment.class, 3, 2);
        pickContact("7");
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), contacts.updatedUri);
        ContentValues row = media.row(Uri.parse(contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE)));
        assertEquals("Gentle Wake Up", row.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals("Ringtone set for contact : Alice", dialogText());
    }

    @Test
    public void favoritesRowsShareSaveAndSetTheFavoritesOwnSound() throws Exception {
        saveFavorites("Sunrise Bells");
        openHome();
        showPage(1);
        row(FavoriteFragment.class, 0).findViewById(R.id.ivShare).performClick();
        assertArrayEquals(raw(R.raw.sunrise_bells), Files.readAllBytes(new File(sharedStream().getPath()).toPath()));
        chooseOption(FavoriteFragment.class, 0, 0);
        assertArrayEquals(raw(R.raw.sunrise_bells), Files.readAllBytes(new File(folder, "Sunrise Bells.mp3").toPath()));
        chooseOption(FavoriteFragment.class, 0, 2);
        pickContact("9");
        ContentValues row = media.row(Uri.parse(contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE)));
        assertEquals(new File(folder, "Sunrise Bells.mp3").getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        chooseOption(FavoriteFragment.class, 0, 4);
        row = media.row(Uri.parse(Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND)));
        assertEquals("Sunrise Bells", row.getAsString(MediaStore.MediaColumns.TITLE));
    }

    @Test
    public void withoutPermissionsShareSaveAndContactRingtoneSaySo() {
        shadowOf(app).denyPermissions(STORAGE, CONTACTS);
        openHome();
        row(RingtoneFragment.class, 0).findViewById(R.id.ivShare).performClick();
        assertEquals("You don't have permission to share ringtone", dialogText());
        chooseOption(RingtoneFragment.class, 0, 0);
        assertEquals("You don't have permissions to download ringtone", dialogText());
        assertFalse(folder.exists());
        chooseOption(RingtoneFragment.class, 0, 2);
        assertEquals("You don't have contact permission to set ringtone", dialogText());
        assertNull(contacts.updated);
    }

    private void openHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    private void showPage(int page) {
        ((ViewPager) home.get().findViewById(R.id.viewPager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView grid(Class<? extends Fragment> page) {
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return fragment.getView().findViewById(R.id.gvRingtoneList);
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    private View row(Class<? extends Fragment> page, int position) {
        GridView grid = grid(page);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private void chooseOption(Class<? extends Fragment> page, int position, int option) {
        row(page, position).findViewById(R.id.ivDownload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickContact(String id) {
        Intent pick = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
    }

    private Uri sharedStream() {
        Intent chooser = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("Share Ringtone", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private int playing(int index) {
        assertEquals(index + 1, players.size());
        assertTrue(players.get(index).isPlaying());
        return shadowOf(players.get(index)).getSourceResId();
    }

    private static int imageId(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void saveFavorites(String... names) {
        app.getSharedPreferences(Utility.SHARED_PREFS, Context.MODE_PRIVATE).edit().putStringSet("FavoriteList", new HashSet<>(Arrays.asList(names))).commit();
    }

    private Set<String> favorites() {
        return app.getSharedPreferences(Utility.SHARED_PREFS, Context.MODE_PRIVATE).getStringSet("FavoriteList", null);
    }

    private byte[] raw(int id) throws Exception {
        try (InputStream in = app.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    /** Stands in for the device's media provider: keeps rows, answers getType, deletes by _data. */
    public static class MediaStandIn extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();
        boolean refuseInserts;

        ContentValues row(Uri uri) {
            return rows.get((int) ContentUris.parseId(uri) - 1);
        }

        int liveRows() {
            return (int) rows.stream().filter(row -> row != null).count();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (refuseInserts) return null;
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int deleted = 0;
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) != null && selectionArgs[0].equals(rows.get(i).getAsString(MediaStore.MediaColumns.DATA))) {
                    rows.set(i, null);
                    deleted++;
                }
            }
            return deleted;
        }

        @Override
        public String getType(Uri uri) {
            ContentValues row = row(uri);
            return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Stands in for the device's contacts provider: answers the picked contact and keeps the update. */
    public static class ContactsStandIn extends ContentProvider {
        Uri updatedUri;
        ContentValues updated;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "Alice", 1});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            updatedUri = uri;
            updated = values;
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
