/*
 * Shows the device's photos in a four-column grid, lets the user pick some or take a new camera
 * photo, and returns the pick to the calling screen. Route values are bound into limit, maxWidth,
 * compress and maxKb. handleRouterIntent then turns them into the presenter and config, which the
 * view setup in onPostInit reads. Each onResume before the first load checks the storage
 * permission and, once it holds, has the presenter fill the adapter. A confirm in the title bar
 * and a camera result both end in returnSelectedPhotos, which sends the pick out through a sticky
 * event and the result Intent and then closes the screen.
 */
package club.daltelio.ui.album;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import club.daltelio.baselibrary.log.ActionLog;
import club.daltelio.baselibrary.view.BaseActivity;
import club.daltelio.events.SelectPhotosEvent;
import club.daltelio.routerannotaions.Router;
import club.daltelio.routerannotaions.RouterParam;
import club.daltelio.ui.album.adapter.AlbumAdapter;
import club.daltelio.ui.album.config.AlbumConfig;
import club.daltelio.ui.album.decoration.AlbumDecoration;
import club.daltelio.ui.album.listener.IAlbumActivityListener;
import club.daltelio.ui.album.model.BitmapInfo;
import club.daltelio.ui.album.model.PhotoInfo;
import club.daltelio.ui.album.presenter.AlbumLoadPresenter;
import club.daltelio.utils.DialogHelper;
import club.daltelio.utils.FileUtil;
import club.daltelio.utils.ImageUtils;
import club.daltelio.utils.SettingUtils;
import club.daltelio.widget.CustomTitleLinearLayout;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixrera.R;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * 极简版的相册选择类
 */
@Router("/album")
public class AlbumActivity extends BaseActivity implements IAlbumActivityListener {
    @BindView(R.id.custom_title)
    protected CustomTitleLinearLayout mCustomTitle;

    @BindView(R.id.photo_recycler_view)
    protected RecyclerView mPhotoRecyclerView;

    /**
     * Created in setupRecyclerView; it holds the loaded photos and the current selection.
     */
    private AlbumAdapter adapter;
    private AlbumLoadPresenter presenter;

    /**
     * The defaults below stay in force when the route bundle lacks the key or binding its value
     * fails.
     */
    @RouterParam
    protected int limit = 6;
    @RouterParam
    protected int maxWidth = 1080;
    @RouterParam
    protected Integer compress = 90;
    /**
     * maxKb is not passed to config; it goes straight to ImageUtils for each returned photo.
     */
    @RouterParam
    protected Integer maxKb = 500;
    /**
     * Output file of the last camera launch, kept so onActivityResult can find the picture,
     * because that method reads no path from the returned Intent.
     */
    @Nullable
    private File cameraFile;
    @NonNull
    private AlbumConfig config;
    /**
     * Blocks returnSelectedPhotos from running again while a result is being built.
     */
    private boolean importing = false;

    /**
     * Becomes true on the first loadAlbum call, so later onResume calls neither reload nor check
     * the permission again.
     */
    private boolean albumRequested = false;

    /**
     * Set once the system storage dialog has been requested by this screen.
     */
    private boolean storagePermissionAsked = false;

    /**
     * The base routing step runs first, so config is built from the field values as they stand
     * after it; later changes to those fields don't reach config.
     */
    @Override
    public void handleRouterIntent() {
        super.handleRouterIntent();
        this.presenter = new AlbumLoadPresenter(this);
        this.config = new AlbumConfig(compress, limit, maxWidth, "/Album/CameraPicture");
    }

    @Override
    public int getLayoutResId() {
        return club.daltelio.R.layout.activity_album;
    }

    /**
     * Needs config from handleRouterIntent, and the title listener uses the adapter that
     * setupRecyclerView creates.
     */
    @Override
    public void onPostInit() {
        setupRecyclerView();
        setupTitleView();
        setupTitleListener();
    }

    /**
     * Prepares a file Uri and grants read/write on it to each app able to take the picture. It
     * then asks for CAMERA and launches with request code 99 only if that is granted; a refusal
     * leaves the screen as it is.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onAlbumClosed() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            cameraFile = FileUtil.createImageFile();
            Uri photoURI = Uri.fromFile(cameraFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                String packageName = resolvedIntentInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean allowed) {
                    if (allowed) {
                        startActivityForResult(takePictureIntent, 99);
                    }
                }
            });
        } else {
            // No app can take a picture, so only an event is logged and nothing opens.
            ActionLog.logEvent("album_open", "openCamera failed");
        }
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        if (mCustomTitle != null) {
            mCustomTitle.setRightVisible(isFullscreen);
        }
    }

    /**
     * Only request 99 with RESULT_OK is handled, and the photo is read from cameraFile rather than
     * from data; super runs for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 99 && resultCode == RESULT_OK) {
            if (cameraFile != null) {
                scanMediaFile(cameraFile);
                PhotoInfo photoInfo = presenter.loadPhotoInfo(cameraFile.getAbsolutePath());
                // A null PhotoInfo drops the picture and keeps the screen open.
                if (photoInfo != null) {
                    List<PhotoInfo> list = new ArrayList<>();
                    list.add(photoInfo);
                    // Wrapped as a one-item ArrayList, which also satisfies the ArrayList cast in
                    // returnSelectedPhotos.
                    returnSelectedPhotos(list);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 100 matches requestPermissions in requestStoragePermission. The current permission
        // state is read again instead of grantResults. A refusal closes the screen, unless the
        // system will no longer ask; then onResume shows the settings guide.
        if (requestCode == 100) {
            boolean hasPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                //已经拥有权限
                loadAlbum();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until the first load, every resume checks again; for example, after the user grants
        // storage in the settings screen and comes back, this call finds the permission and loads
        // the album.
        if (!albumRequested) {
            loadAlbumIfAllowed();
        }
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mPhotoRecyclerView.setLayoutManager(layoutManager);
        // The adapter receives the selection cap from config and the device model string.
        adapter = new AlbumAdapter(this, config.getMaxSelectCount(), Build.MODEL);
        mPhotoRecyclerView.addItemDecoration(new AlbumDecoration());
        mPhotoRecyclerView.setAdapter(adapter);
    }

    private void setupTitleView() {
        mCustomTitle.setRightView(club.daltelio.R.layout.view_confirm_btn);
        // Stays hidden until onFullscreenChanged reports true.
        mCustomTitle.setRightVisible(false);
    }

    private void loadAlbum() {
        // Set before the load starts, so a resume during loading does not start a second one.
        albumRequested = true;
        presenter.loadPhotos(null, new AlbumLoadPresenter.OnLoadAlbumListener() {
            @Override
            public void onPhotosLoaded(@NotNull ArrayList<PhotoInfo> photos) {
                // New photos are appended to what the adapter already holds, then the whole grid
                // is redrawn.
                adapter.addPhotos(photos);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNoPhotos() {

            }
        });
    }

    private void loadAlbumIfAllowed() {
        // True means a dialog is up and loading waits. After the system dialog it continues in
        // onRequestPermissionsResult; after the settings guide it continues on a later onResume.
        boolean needManualGrant = requestStoragePermission();
        if (needManualGrant) {
            return;
        }
        loadAlbum();
    }

    private void returnSelectedPhotos(List<PhotoInfo> selected) {
        // A second call while one is in progress returns at once, for example on a double tap of
        // confirm.
        if (importing) {
            return;
        }
        // With nothing selected there is no result, and the screen stays open.
        if (selected == null || selected.isEmpty()) {
            return;
        }
        importing = true;

        List<BitmapInfo> bitmapInfoList = new ArrayList<>();
        for (PhotoInfo item : selected) {
            // Items whose bitmap comes back null are left out, so the event list can be shorter
            // than selected.
            BitmapInfo bitmapInfo = ImageUtils.INSTANCE.buildBitmapInfo(this, item, config.getPreviewCount(), config.getColumnCount(), maxKb);
            if (bitmapInfo != null && bitmapInfo.getBitmap() != null) bitmapInfoList.add(bitmapInfo);
        }
        // Posted sticky, so a subscriber that registers after this screen closes still receives
        // the bitmaps.
        EventBus.getDefault().postSticky(new SelectPhotosEvent(bitmapInfoList));
        Intent intent = new Intent();
        // The raw cast needs selected to be an ArrayList at runtime; the PhotoInfo list goes out
        // as parcelables under the key photos.
        intent.putParcelableArrayListExtra("photos", (ArrayList) selected);
        setResult(RESULT_OK, intent);
        finish();
        // finish only schedules the close and the method goes on, so the flag is reset here.
        importing = false;
    }


    /**
     * Broadcasts the media-scanner action with the file Uri so the new picture gets indexed; a
     * null file does nothing.
     */
    private void scanMediaFile(@Nullable File cameraFile) {
        if (cameraFile == null) {
            return;
        }
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(cameraFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Returns true when a dialog was shown and loading must wait, and false when the album can
     * load now.
     */
    private boolean requestStoragePermission() {
        // Below API level M permissions are granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        boolean hasPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            //已经拥有权限
            return false;
        }

        boolean shouldShowRequest = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When no rationale is due after the system dialog was already requested, the user is
        // sent to app settings.
        if (!shouldShowRequest && storagePermissionAsked) {
            //引导去手动授权
            DialogHelper.showDialog(this,
                    getString(club.daltelio.R.string.permission_guide),
                    getString(club.daltelio.R.string.permission_guide_positive),
                    getString(club.daltelio.R.string.permission_guide_negative), new DialogHelper.DialogCallback() {
                        @Override
                        public void onNegative() {
                            // Declining the guide closes the screen.
                            finish();
                        }

                        @Override
                        public void onPositive() {
                            // The screen stays open; coming back triggers onResume, which checks
                            // again.
                            SettingUtils.openSettings(AlbumActivity.this);
                        }
                    });
            return true;
        }

        // Reached when the system may still show its dialog: on the first request, or after a
        // refusal where a rationale is due.
        ArrayList<String> list = buildMissingPermissions();
        if (!list.isEmpty()) {
            //弹出动态授权对话框
            storagePermissionAsked = true;
            requestPermissions(list.toArray(new String[list.size()]), 100);
            return true;
        }
        return false;
    }

    /**
     * Collects the still-ungranted permissions from a set that holds only WRITE_EXTERNAL_STORAGE.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private ArrayList<String> buildMissingPermissions() {
        ArrayList<String> list = new ArrayList<>();
        boolean hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasWritePermission) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return list;
    }

    private void setupTitleListener() {
        mCustomTitle.setListener(new CustomTitleLinearLayout.CustomTitleListener() {
            @Override
            public void onRightClick() {
                super.onRightClick();
                try {
                    List<PhotoInfo> selected = adapter.getSelectedPhotos();
                    returnSelectedPhotos(selected);
                } catch (OutOfMemoryError e) {
                    ActionLog.logError("album_bitmap", e.getMessage());
                }
            }

            @Override
            public void onBackClick() {
                // Back closes the screen without setting a result.
                finish();
            }
        });
    }
}
