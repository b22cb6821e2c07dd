/*
 * Shows the device's photos and videos in a paged three-column grid inside a draggable panel, with
 * a child album list that chooses which album feeds the grid. onViewCreated hooks this fragment to
 * MediaLoader and asks for storage access. Once access is granted, the loader's cursor callbacks
 * feed the album list and, the first time only, pick the starting album through showAlbum.
 * showAlbum re-checks access and then loadMediaItems builds a paged LiveData list for that album
 * and submits it to the adapter. Grid taps come out of the adapter as throttled events for
 * PhotoEventListener, while touches that start on the drag handle go to the drag layout with grid
 * scrolling turned off.
 */
package com.mingle.twine.gallery.ui

import adapter.MediaGridAdapter
import albums.AlbumListFragment
import albums.MediaDataSourceFactory
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.BaseAdFragment
import com.innovate.SingaporeSocial.R
import com.mingle.twine.gallery.entity.Album
import com.mingle.twine.gallery.entity.Item
import com.mingle.twine.gallery.ui.widget.DragablePhotoLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import databinding.PhotoFragmentBinding
import decoration.GridSpacingItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import media.MediaLoader
import prefs.AppPreferences
import prefs.KeyboardHeightStore
import app.util.DeviceUtils
import app.util.DialogUtils
import app.util.PermissionHelper
import app.util.ViewUtils
import java.util.concurrent.TimeUnit

/**
 * One fragment acts as the loader listener, the grid's outside-touch handler, the preference
 * listener and the click handler for the collapse button and album toggle, so all four sources
 * call back into the state held here.
 */
class PhotoFragment : BaseAdFragment(), MediaLoader.MediaLoaderListener,
    DispatchTouchRecyclerView.OutsideTouchHandler,
    SharedPreferences.OnSharedPreferenceChangeListener,
    View.OnClickListener {
    /**
     * Created with the fragment; onViewCreated calls onCreate and onDestroyView calls onDestroy on
     * it.
     */
    private val mediaLoader = MediaLoader()
    /**
     * The four flags default to true and are overwritten in onAttach only by keys present in the
     * arguments.
     */
    private var enableDragging = true
    private var enableCapture = true
    private var enablePhoto = true
    private var enableVideo = true
    /**
     * Passed unchanged to both MediaLoader.loadMedia and MediaDataSourceFactory; nothing in this
     * class changes it.
     */
    private var mediaLimit = 11000
    private lateinit var binding: PhotoFragmentBinding

    /**
     * Found by tag or created in onViewCreated; receives every cursor from the loader.
     */
    private var albumFragment: AlbumListFragment? = null

    private var mediaAdapter: MediaGridAdapter? = null

    /**
     * Last keyboard height read from KeyboardHeightStore, 0 when none is stored; it is subtracted
     * from the panel margin.
     */
    private var keyboardHeight = 0

    private var listener: PhotoEventListener? = null

    /**
     * Stays null until the first cursor arrives or the user picks an album; once set, onResume
     * re-checks access and reloads the grid instead of waiting on the settings flag.
     */
    private var album: Album? = null

    /**
     * True from the first event of a gesture that began over the drag handle until that gesture's
     * UP or CANCEL.
     */
    private var isTouchFromOutside = false

    /**
     * Set when the rationale dialog is shown and consumed once by onResume to ask for access
     * again.
     */
    private var awaitingSettingsReturn = false

    private var scrollEnablelayoutManager: PhotoGridLayoutManager? = null

    /**
     * Held so the observers of a previous album's list can be removed before a new list is
     * observed.
     */
    private var mediaItems: LiveData<PagedList<Item>>? = null

    interface PhotoEventListener {
        fun onEventsCleared()
        fun onMediaEvent(event: MediaGridAdapter.MediaGridEvent)
    }

    fun setListener(listener: PhotoEventListener?) {
        this.listener = listener
    }

    fun getListener(): PhotoEventListener? = this.listener

    /**
     * Grid layout manager whose vertical scrolling can be switched off while a drag-handle gesture
     * is in progress.
     */
    class PhotoGridLayoutManager(
        context: Context?,
        spanCount: Int
    ) : GridLayoutManager(context, spanCount) {

        private var isScrollEnabled = true

        /**
         * Any exception thrown during child layout is logged and swallowed, so that layout pass is
         * skipped rather than crashing the screen.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: Exception) {
                Log.e(
                    "Error",
                    "Exception in RecyclerView happens"
                )
            }
        }

        override fun supportsPredictiveItemAnimations(): Boolean {
            return false
        }

        fun setScrollEnabled(scrollEnabled: Boolean) {
            isScrollEnabled = scrollEnabled
        }

        /**
         * Scrolling needs both the flag and the base class's own answer, so disabling the flag
         * stops scrolling even when the grid has content to scroll.
         */
        override fun canScrollVertically(): Boolean {
            return isScrollEnabled && super.canScrollVertically()
        }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PhotoFragmentBinding.inflate(inflater, container, false)
        binding.collapseButton.setOnClickListener(this)
        binding.albumToggle.setOnClickListener(this)
        // requestStoragePermissions launches this lateinit launcher, so it must be assigned before
        // that method runs; the result is handled by onPermissionResult.
        requestMediaPermissionsLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            onPermissionResult(permissions)
        }
        return binding.root
    }

    /**
     * Missing arguments or missing keys keep the true defaults, so the no-argument newInstance
     * gives dragging, capture, photos and videos all enabled.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            enableDragging = it.getBoolean("KEY_ENABLE_DRAGGING", true)
            enableCapture = it.getBoolean("KEY_ENABLE_CAPTURE", true)
            enablePhoto = it.getBoolean("KEY_ENABLE_PHOTO", true)
            enableVideo = it.getBoolean("KEY_ENABLE_VIDEO", true)
        }
    }

    /**
     * Matches the clicked view by identity against the two bound buttons; any other view is
     * ignored.
     */
    override fun onClick(view: View?) {
        when (view) {
            binding.collapseButton -> {
                collapsePreview()
            }
            binding.albumToggle -> {
                toggleAlbumPanel()
            }
        }
    }

    /**
     * Undoes what onViewCreated set up: releases the loader and unregisters the preference
     * listener.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mediaLoader.onDestroy()
        context?.let {
            AppPreferences.getPreferences(it)?.unregisterOnSharedPreferenceChangeListener(this)
        }
    }

    private lateinit var requestMediaPermissionsLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Never changed, so every PermissionHelper request uses code 0.
     */
    private var permissionRequestCode: Int = 0

    /**
     * On API 33 and above, images are requested first and video second, one at a time; each grant
     * re-enters this method so the next missing permission is checked, and the grid loads only
     * once both are granted. Below 33 it checks READ_EXTERNAL_STORAGE on API 29 to 32 or
     * WRITE_EXTERNAL_STORAGE on older versions, and loads only if that is granted, without asking.
     */
    private fun refreshPermissionsState() {
        runWithActivity { requireActivity ->
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        PermissionHelper.requestPermission(
                            requireActivity,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            permissionRequestCode,
                            object : PermissionHelper.PermissionCallback {
                                override fun onDenied() {
                                    showPermissionRationale()
                                }

                                override fun onGranted() {
                                    refreshPermissionsState()
                                }
                            }
                        )
                    } else if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.READ_MEDIA_VIDEO
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        PermissionHelper.requestPermission(
                            requireActivity,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            permissionRequestCode,
                            object : PermissionHelper.PermissionCallback {
                                override fun onDenied() {
                                    showPermissionRationale()
                                }

                                override fun onGranted() {
                                    refreshPermissionsState()
                                }
                            }
                        )
                    } else {
                        loadMediaItems()
                    }
                }
                else -> {
                    val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    } else {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }
                    if (ContextCompat.checkSelfPermission(
                            requireActivity,
                            permission
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        loadMediaItems()
                    }
                }
            }
        }
    }

    /**
     * Once an album exists, every resume re-checks access and rebuilds the grid, which picks up
     * changes made in system settings. Before that, it asks again only when returning from the
     * rationale dialog, clearing the flag so it happens once.
     */
    override fun onResume() {
        super.onResume()
        if (album != null) {
            refreshPermissionsState()
        } else if (awaitingSettingsReturn) {
            awaitingSettingsReturn = false
            requestStoragePermissions()
        }
    }

    /**
     * Nothing is cleared here when loading resets.
     */
    override fun onLoadingReset() {

    }

    /**
     * Every non-null cursor goes to the album list. Only while no album is chosen, the first row
     * is read as an Album and shown; this is posted to the main looper so showAlbum touches views
     * on the main thread.
     */
    override fun onCursorChanged(cursor: Cursor?) {
        dispatchCursorToAlbums(cursor)
        if (album == null) {
            Handler(Looper.getMainLooper()).post {
                cursor?.moveToPosition(0)
                showAlbum(Album.fromCursor(cursor))
            }
        }
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Reacts only to the keyboard height key, only when dragging is on, and only when the
        // height differs. Example: root height 2000 and keyboard 800 give margin 1200 and minimum
        // height 800.
        if ("prefs_key_keyboard_height" == key) {
            if (enableDragging) {
                val keyboardHeight = KeyboardHeightStore.getKeyboardHeight(context, 0)
                if (this.keyboardHeight != keyboardHeight) {
                    this.keyboardHeight = keyboardHeight
                    binding.dragLayout.setMargin(binding.root.height - this.keyboardHeight)
                    binding.dragLayout.setMinHeight(this.keyboardHeight)
                }
            }
        }
    }

    /**
     * On API 33 and above, each missing media permission is added to one request. It goes ahead
     * only on the first request or when the system says to show a rationale, clearing the
     * first-request mark. Otherwise the dialog is shown and nothing is requested, and a refused
     * images permission stops before video is checked. Example: images granted and video never
     * asked gives a request for video alone. With nothing missing, the loader starts at once.
     * Below 33, the loader starts only if the storage permission is already granted.
     */
    private fun requestStoragePermissions() {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                runWithActivity { activity ->
                    val permissionsToRequest = mutableListOf<String>()
                    if (ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES)
                        if (PermissionHelper.isFirstRequest(
                                activity,
                                Manifest.permission.READ_MEDIA_IMAGES
                            ) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                Manifest.permission.READ_MEDIA_IMAGES
                            )
                        ) {
                            if (PermissionHelper.isFirstRequest(
                                    activity,
                                    Manifest.permission.READ_MEDIA_IMAGES
                                )
                            ) {
                                PermissionHelper.setFirstRequest(
                                    activity,
                                    Manifest.permission.READ_MEDIA_IMAGES,
                                    false
                                )
                            }
                        } else {
                            showPermissionRationale()
                            return@runWithActivity
                        }

                    }

                    if (ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_MEDIA_VIDEO
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        permissionsToRequest.add(Manifest.permission.READ_MEDIA_VIDEO)
                        if (PermissionHelper.isFirstRequest(
                                activity,
                                Manifest.permission.READ_MEDIA_VIDEO
                            ) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(
                                activity,
                                Manifest.permission.READ_MEDIA_VIDEO
                            )
                        ) {
                            if (PermissionHelper.isFirstRequest(
                                    activity,
                                    Manifest.permission.READ_MEDIA_VIDEO
                                )
                            ) {
                                PermissionHelper.setFirstRequest(
                                    activity,
                                    Manifest.permission.READ_MEDIA_VIDEO,
                                    false
                                )
                            }
                        } else {
                            showPermissionRationale()
                            return@runWithActivity
                        }
                    }

                    if (permissionsToRequest.isNotEmpty()) {
                        requestMediaPermissionsLauncher.launch(permissionsToRequest.toTypedArray())
                    } else {
                        mediaLoader.loadMedia(enablePhoto, enableVideo, mediaLimit)
                    }
                }
            }
            else -> {
                val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Manifest.permission.READ_EXTERNAL_STORAGE
                } else {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }
                if (ContextCompat.checkSelfPermission(
                        requireActivity(),
                        permission
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    mediaLoader.loadMedia(enablePhoto, enableVideo, mediaLimit)
                }
            }
        }
    }

    /**
     * Needs a context and does nothing when detached. With no album chosen, it pages through
     * Album.ALBUM_ID_ALL in pages of 20, fetching ahead once within 30 items of the end. It
     * observes with viewLifecycleOwner, so updates stop when the view is destroyed.
     */
    private fun loadMediaItems() {
        context?.let {
            val mediaSourceFactory = MediaDataSourceFactory(
                it.contentResolver,
                album?.getId() ?: Album.ALBUM_ID_ALL,
                enablePhoto,
                enableVideo,
                mediaLimit
            )
            val config: PagedList.Config = PagedList.Config.Builder()
                .setPageSize(20)
                .setPrefetchDistance(30)
                .build()
            val albumItems = LivePagedListBuilder(mediaSourceFactory, config).build()
            // The list of an earlier call is let go, so only this album's list reaches the adapter.
            mediaItems?.removeObservers(viewLifecycleOwner)
            mediaItems = albumItems
            albumItems.observe(viewLifecycleOwner) { pagedList ->
                mediaAdapter?.submitList(pagedList)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppPreferences.getPreferences(context)?.registerOnSharedPreferenceChangeListener(this)
        // The loader is given its activity and listener before requestStoragePermissions, which
        // may call loadMedia straight away.
        runWithActivity { activity ->
            mediaLoader.onCreate(activity, this)
            requestStoragePermissions()
        }

        mediaAdapter = MediaGridAdapter(
            ItemDiffCallback(),
            binding.mediaGrid,
            enableCapture
        )
        // Only the first event in each 500 ms window passes, and it is delivered on the main
        // thread and disposed at ON_DESTROY. An event with a null item is reported as a clear and
        // any other as a media event.
        mediaAdapter?.itemEvents()?.let { events ->
            events.throttleFirst(500, TimeUnit.MILLISECONDS)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.`as`(
                    AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                            lifecycle,
                            Lifecycle.Event.ON_DESTROY
                        )
                    )
                )
                ?.subscribe {
                    if (it.item == null) {
                        getListener()?.onEventsCleared()
                    } else {
                        getListener()?.onMediaEvent(it)
                    }
                }
        }

        binding.mediaGrid.setOutsideTouchHander(this)
        // Three columns, matching the span count of 3 given to the spacing decoration below.
        scrollEnablelayoutManager = PhotoGridLayoutManager(context, 3)
        binding.mediaGrid.setLayoutManager(scrollEnablelayoutManager)
        val spacing = resources.getDimensionPixelSize(R.dimen.media_grid_spacing)
        binding.mediaGrid.addItemDecoration(GridSpacingItemDecoration(3, spacing, false))
        binding.mediaGrid.setAdapter(mediaAdapter)

        //use a child fragment manager for albums list
        val albumFragmentTag = "javaClass"
        // After recreation the child manager still holds the earlier album list under this tag, so
        // it is reused rather than a second one being added.
        val albumFragmentManager = childFragmentManager
        albumFragment = albumFragmentManager.findFragmentByTag(albumFragmentTag) as AlbumListFragment?
        if (albumFragment == null) {
            albumFragment = AlbumListFragment()
            albumFragmentManager.beginTransaction()
                .add(R.id.container_album, albumFragment!!, albumFragmentTag)
                .commit()
        }

        // The item position is not used; only the chosen album is passed on.
        albumFragment?.setOnAlbumSelectedListener { selectedAlbum, itemPosition ->
            this.showAlbum(
                selectedAlbum
            )
        }

        // The first margin uses the screen height minus the status bar and keyboard, for example
        // 2400 − 80 − 0 = 2320. Once the view is laid out, updateDragLayoutBounds replaces it with
        // the root height minus the keyboard.
        if (enableDragging) {
            //ensure drag handler should be at top
            binding.dragHandle.bringToFront()
            keyboardHeight = KeyboardHeightStore.getKeyboardHeight(context, 0)
            //drag to expand and collapse
            val heightPx =
                context?.resources?.displayMetrics?.heightPixels ?: 0
            val statusBarHeight = DeviceUtils.getStatusBarHeight(context) //status bar height
            //margin leaves room for the status bar and the keyboard
            binding.dragLayout.setMargin(heightPx - statusBarHeight - keyboardHeight)
            //update layout params after the view is rendered
            ViewUtils.runAfterLayout(binding.root) {
                updateDragLayoutBounds()
            }
            //drag panel listener
            binding.dragLayout.setListner(object : DragablePhotoLayout.DragListener {
                // Collapsing hides the album panel and turns the toggle icon back to 0°, so the
                // panel cannot stay open over a collapsed preview.
                override fun onExpandedChanged(expanded: Boolean) {
                    if (!expanded) {
                        binding.albumPanel.setVisibility(View.GONE)
                        rotateToggleIcon(0f)
                    }
                }
            })
        } else {
            // Without dragging, the handle is hidden and the layout ignores drags; collapsePreview
            // then acts as a back press.
            binding.dragHandle.setVisibility(View.GONE)
            binding.dragLayout.setEnabled(false)
        }
    }

    /**
     * With dragging on, the panel collapses and the album panel becomes INVISIBLE rather than
     * GONE; with dragging off, the whole screen is left through the activity's back press.
     */
    fun collapsePreview() {
        if (enableDragging) {
            binding.dragLayout.collapse()
            binding.albumPanel.setVisibility(View.INVISIBLE)
            rotateToggleIcon(0f)
        } else {
            runWithActivity { requireActivity ->
                requireActivity.onBackPressed()
            }
        }
    }

    /**
     * The flag is set before the dialog opens and stays set whichever button is chosen, so the
     * next resume with no album asks again. Confirm opens this app's settings page; cancel does
     * nothing.
     */
    private fun showPermissionRationale() {
        runWithActivity { requireActivity ->
            awaitingSettingsReturn = true
            DialogUtils.showConfirmDialog(
                requireActivity,
                "",
                getString(R.string.tw_recommend_user_allow_permissions),
                {
                    ViewUtils.openAppSettings(requireActivity)
                },
                {
                }
            )
        }
    }

    private fun showAlbum(album: Album) {
        // Stored before refreshPermissionsState so loadMediaItems queries this album's id.
        this.album = album
        binding.albumName.text = album.getDisplayName(context)
        refreshPermissionsState()
        // Slides the album panel up by its own height but leaves it VISIBLE; toggleAlbumPanel
        // therefore finds it visible and off position and slides it back down.
        binding.albumPanel.animate()
            .translationY(-binding.albumPanel.height.toFloat())
            .setDuration(300)
            .start()
        rotateToggleIcon(0f)
    }

    /**
     * Choose between showing, hiding and returning the panel from its visibility and translationY,
     * so the panel and icon agree after any earlier animation.
     */
    private fun toggleAlbumPanel() {
        // 如果相册列表当前是隐藏的
        if (binding.albumPanel.visibility != View.VISIBLE) {
            // 确保它可见
            binding.albumPanel.visibility = View.VISIBLE
            // 将其放到屏幕外顶部
            binding.albumPanel.translationY = -binding.albumPanel.height.toFloat()
            // 向下动画显示它
            binding.albumPanel.animate()
                .translationY(0f)
                .setDuration(300)
                .start()
            // 同时翻转图标为"向上"
            rotateToggleIcon(180f)
        } else {
            // 如果它当前可见，检查 translationY
            if (binding.albumPanel.translationY == 0f) {
                // 如果在正确位置，将它隐藏起来
                binding.albumPanel.animate()
                    .translationY(-binding.albumPanel.height.toFloat())
                    .setDuration(300)
                    .start()
                // 同时翻转图标为"向下"
                rotateToggleIcon(0f)
            } else {
                // 如果它当前可见但处于错误位置，将它向下动画回来
                binding.albumPanel.animate()
                    .translationY(0f)
                    .setDuration(300)
                    .start()
                rotateToggleIcon(180f)
            }
        }
    }

    /**
     * 0° marks the panel as closed and 180° as open; the 300 ms duration matches the panel slide
     * animations.
     */
    fun rotateToggleIcon(angle: Float) {
        binding.toggleIcon.animate()
            .rotation(angle)
            .setDuration(300)
            .start()
    }

    fun isDragLayoutExpanded(): Boolean {
        // Needs the binding, so it must be called only after the view is created.
        return binding.dragLayout.isExpanded()
    }

    /**
     * Runs after layout, when the root height is known; the margin leaves room for the keyboard
     * below, as in onSharedPreferenceChanged.
     */
    private fun updateDragLayoutBounds() {
        binding.dragLayout.setParentHeight(binding.root.height)
        binding.dragLayout.setMargin(binding.root.height - keyboardHeight)
    }

    private fun dispatchCursorToAlbums(cursor: Cursor?) {
        // A null cursor is dropped, and without an album list the cursor goes nowhere.
        cursor?.let {
            if (albumFragment != null) {
                albumFragment?.updateCursor(it)
            }
        }
    }

    /**
     * Checks only the vertical position: true when the raw Y lies from one pixel below the
     * handle's top to its bottom edge. Example: top 500 and height 40 accept 501 to 540. A null
     * event gives −1, which is rejected for a handle on screen.
     */
    private fun isOverPreview(ev: MotionEvent?): Boolean {
        val location = IntArray(2)
        binding.dragHandle.getLocationOnScreen(location)
        val startY = location[1]
        val endY = startY + binding.dragHandle.getMeasuredHeight()
        val currentY = ev?.rawY?.toInt() ?: -1
        return startY + 1 <= currentY && currentY <= endY
    }

    /**
     * The first event of a gesture only decides the routing and turns grid scrolling off if it
     * lands on the handle; it is not passed on. Later events go to the drag layout. UP or CANCEL
     * turns scrolling back on and clears the flag, so the method returns false for that last
     * event. Otherwise it returns whether the gesture is being routed to the drag layout.
     */
    override fun onOutsideTouch(ev: MotionEvent?): Boolean {
        if (!isTouchFromOutside) {
            isTouchFromOutside = isOverPreview(ev)
            if (isTouchFromOutside) {
                scrollEnablelayoutManager?.setScrollEnabled(false)
            }
        } else {
            binding.dragLayout.onTouchEvent(ev)
        }
        if (ev?.action == MotionEvent.ACTION_CANCEL || ev?.action == MotionEvent.ACTION_UP) {
            scrollEnablelayoutManager?.setScrollEnabled(true)

            isTouchFromOutside = false

        }
        return isTouchFromOutside
    }

    companion object {
        @JvmStatic
        fun newInstance() = PhotoFragment()

        /**
         * The keys must match the ones read in onAttach; any flag stored here overrides its true
         * default.
         */
        fun newInstance(
            enableDragging: Boolean,
            enableCapture: Boolean,
            enablePhoto: Boolean,
            enableVideo: Boolean
        ) = PhotoFragment().apply {
            arguments = Bundle().apply {
                putBoolean("KEY_ENABLE_DRAGGING", enableDragging)
                putBoolean("KEY_ENABLE_CAPTURE", enableCapture)
                putBoolean("KEY_ENABLE_PHOTO", enablePhoto)
                putBoolean("KEY_ENABLE_VIDEO", enableVideo)
            }
        }
    }

    /**
     * Items count as the same by id and as unchanged by version, so an item whose version changes
     * is rebound in place.
     */
    private class ItemDiffCallback : DiffUtil.ItemCallback<Item>() {
        override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean {
            return oldItem.version == newItem.version
        }
    }

    private fun onPermissionResult(permissions: Map<String, Boolean>) {
        // One denial in the result shows the rationale. If all are granted,
        // requestStoragePermissions runs again, finds nothing missing and starts the loader.
        if (permissions.containsValue(false)) {
            showPermissionRationale()
        } else {
            requestStoragePermissions()
        }
    }

}
