/*
 * Builds the user profile screen: a toolbar with its own back button and title, buttons that open
 * an email chooser or the system app settings, and a storage-migration flow. The storage button
 * checks read-storage permission and requests it if missing. Either a grant or an existing
 * permission leads to showMigrationDialog, which measures an old folder on external storage and
 * compares it with the free space the view model reports. It then shows a snackbar, an
 * out-of-space dialog or a confirmation that starts migrateLibrary. View model LiveData drives the
 * loading state, toasts and a library reload once migration finishes, and onResume shifts a
 * separator's top margin when the host shows a banner.
 */
package com.telnevia.mobile.view.ui.fragment

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import base.BaseFragment
import com.telnevia.mobile.R
import com.telnevia.mobile.view.ui.activity.MainActivity
import com.google.android.material.snackbar.Snackbar
import extensions.SnackbarExtensions
import numbers.Rounding
import viewmodel.UserViewModel
import java.io.File
import java.util.LinkedList

class UserProfileFragment : BaseFragment() {
    /**
     * The same code is passed to requestPermissions and checked in onRequestPermissionsResult,
     * which is how the grant result is matched back to the storage button.
     */
    private val storagePermissionRequestCode = 3453
    /**
     * Assigned in onViewCreated; showMigrationDialog and both dialog callbacks read it, so they
     * may only run after the view has been created.
     */
    private lateinit var viewModel: UserViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_user_profile, container, false)
        // Casting with as throws if the host activity is not an AppCompatActivity.
        val parentActivity = activity as AppCompatActivity
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar_collapsing)
        val title = toolbar.findViewWithTag<TextView>("toolbarTitle")
        title.text = requireContext().getString(R.string.title_user_profile)
        val backButton = toolbar.findViewWithTag<ImageButton>("backButton")
        backButton.visibility = android.view.View.VISIBLE
        backButton.setOnClickListener { activity?.onBackPressed() }
        parentActivity.setSupportActionBar(toolbar)
        parentActivity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_back)
        // The system home/up button and title are turned off because the tagged back button and
        // title TextView in the toolbar take their place.
        parentActivity.supportActionBar?.setHomeButtonEnabled(false)
        parentActivity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        parentActivity.supportActionBar?.setDisplayShowTitleEnabled(false)
        return rootView
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == storagePermissionRequestCode) {
            // grantResults can be empty when the request is interrupted; only the first entry is
            // checked because only one permission is requested, and a denial does nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showMigrationDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            if ((it as MainActivity).isBannerShown()) {
                val upperPadding = view?.findViewById<View>(R.id.separator6)!!.layoutParams as (ViewGroup.MarginLayoutParams)
                // Converts dp to pixels with densityDpi / 160. At densityDpi 480 the base of 30 dp
                // is about 90 px and 50 dp adds about 150 px. The margin grows only while it still
                // equals the base, so repeated resumes do not stack the offset.
                if (upperPadding.topMargin == Rounding.round(requireContext().resources.displayMetrics.densityDpi / 160f * 30)) {
                    upperPadding.topMargin += Rounding.round(requireContext().resources.displayMetrics.densityDpi / 160f * 50)
                }
            } else {
                val upperPadding = view?.findViewById<View>(R.id.separator6)!!.layoutParams as (ViewGroup.MarginLayoutParams)
                // Undoes the banner offset only when the margin is above the base, so a margin of
                // about 240 px drops back to about 90 px, and a margin already at the base is left
                // as it is.
                if (upperPadding.topMargin > Rounding.round(requireContext().resources.displayMetrics.densityDpi / 160f * 30)) {
                    upperPadding.topMargin -= Rounding.round(requireContext().resources.displayMetrics.densityDpi / 160f * 50)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An empty listener still makes the view clickable, so it takes up taps on that area.
        view.findViewById<View>(R.id.userWallView).setOnClickListener {  }

        view.findViewById<View>(R.id.userProfileView).setOnClickListener {  }

        view.findViewById<View>(R.id.storageButton).apply {
            setOnClickListener {
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), storagePermissionRequestCode)
                } else {
                    showMigrationDialog()
                }
            }
        }

        view.findViewById<View>(R.id.advertisingButton).setOnClickListener(::onAdvertisingClick)
        view.findViewById<View>(R.id.supportButton).setOnClickListener(::onSupportClick)
        view.findViewById<View>(R.id.appSettingsButton).setOnClickListener {
            // Opens the system details page for this app's own package, where the user can change
            // permissions.
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)))
        }

        // Scoped to this fragment, so the observers below are tied to the view lifecycle and are
        // removed when the view is destroyed.
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        with(viewModel) {
            loading().observe(viewLifecycleOwner, ::setLoading)
            message().observe(viewLifecycleOwner) {
                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            }
            // Any emission from migrationFinished triggers a reload of the library.
            migrationFinished().observe(viewLifecycleOwner) {
                viewModel.reloadLibrary(requireContext())
            }
        }
    }

    private fun onAdvertisingClick(button: View) = sendSupportEmail(false)

    private fun onSupportClick(button: View) = sendSupportEmail(true)

    private fun sendSupportEmail(support: Boolean) {
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            if (support) {
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@musicapp.example"))
            } else {
                putExtra(Intent.EXTRA_EMAIL, arrayOf("advertising@musicapp.example"))
            }
            type = "text/plain"
            data = Uri.parse("mailto:")
        }
        // A chooser lets the user pick the mail app for the mailto intent.
        startActivity(Intent.createChooser(emailIntent, "Send mail..."))
    }

    private fun showMigrationDialog() {
        // Free space in MB
        val newSpace = viewModel.storage().freeSpaceMegabytes()
        // Size in MB of the old TelneVia folder, or -1 when it doesn't exist
        val telneViaFolder = File(Environment.getExternalStorageDirectory().absolutePath, "TelneVia")
        // Walks the folder breadth-first with a queue and adds each child's length, queueing
        // subdirectories to visit later. A directory root's own length is not counted. The total
        // bytes are turned into MB, so 5,242,880 bytes gives 5.0, and a missing folder gives -1.0.
        val oldFolderSize = if (telneViaFolder.exists()) {
            var bytes = 0L
            if (telneViaFolder.exists()) {
                if (!telneViaFolder.isDirectory) {
                    bytes = telneViaFolder.length()
                } else {
                    val pending = LinkedList<File>()
                    pending.add(telneViaFolder)
                    while (pending.isNotEmpty()) {
                        val current = pending.removeAt(0)
                        if (!current.exists()) {
                            continue
                        }
                        // listFiles can return null, for example on an I/O error, and such entries
                        // are skipped.
                        val children = current.listFiles()
                        if (children != null && children.isNotEmpty()) {
                            for (child in children) {
                                bytes += child.length()
                                if (child.isDirectory) {
                                    pending.add(child)
                                }
                            }
                        }
                    }
                }
            }
            bytes / 1024.0 / 1024.0
        } else {
            -1.0
        }
        val migrationRequirement = oldFolderSize
        val alertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        // Both a missing folder (-1) and an empty one (0) take this branch; markMigrationChecked
        // runs only when the fragment still has a view.
        if (migrationRequirement <= 0.0) {
            val rootView = view
            if (rootView != null) {
                Snackbar.make(rootView, "You don't have a previous library", Snackbar.LENGTH_SHORT).apply {
                    view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).setTextColor(Color.WHITE)
                    // Tint the snackbar; anchor it when the returned id matches
                    if (SnackbarExtensions.tintAndGetAnchorId(this, R.color.primaryColor, view, rootView) == R.id.snackBarPlaceholder) {
                        setAnchorView(rootView)
                    }
                    show()
                }
                viewModel.markMigrationChecked()
            }
        } else if (migrationRequirement > newSpace) {
            // For example, if 1200.5 MB is needed and 800 MB is free, this dialog is shown and
            // nothing is migrated.
            alertDialog.setMessage("Copy your old library requires ${String.format("%.3f", migrationRequirement)} MB. Currently you have ${String.format("%.3f", newSpace)}MB. Free some space and try again.")
            alertDialog.setNeutralButton("Ok") { dialog, which -> dialog.dismiss() }
            alertDialog.show()
        } else {
            // Enough space is available, so the choice is left to the user: Ok confirms the
            // migration and Cancel calls cancelMigration.
            val size = String.format("%.3f", migrationRequirement)
            alertDialog.setMessage("The migration would require ${size}MB of your free disk and requires internet connection to fetch the mixtapes information. Do you want to proceed?")
            alertDialog.setPositiveButton("Ok", ::onConfirmSongsMigration)
            alertDialog.setNegativeButton("Cancel", ::onCancelMigration)
            alertDialog.show()
        }
    }

    private fun onCancelMigration(dialog: DialogInterface, which: Int) {
        viewModel.cancelMigration()
    }

    /**
     * Copies into a Songs folder under the app's own external files directory. The loading state
     * is set before the migration starts, and later changes to it arrive through the loading
     * observer.
     */
    private fun onConfirmSongsMigration(dialog: DialogInterface, which: Int) {
        val songsFolder = File(requireContext().getExternalFilesDir(null), "Songs")
        setLoading(true)
        viewModel.markMigrationChecked()
        viewModel.migrateLibrary(songsFolder)
        dialog.dismiss()
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
