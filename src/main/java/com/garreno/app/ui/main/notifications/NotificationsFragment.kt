/*
 * Shows the notification list with loading, empty and error panels, driven by the view model's
 * notifications LiveData, and serves as the adapter's click listener that opens a notification's
 * URL through the main fragment. onViewCreated wires the views and both observers, then asks for a
 * refresh. Each SUCCESS result fills the adapter and then asks the view model to mark everything
 * read. While this tab is the current one, each resume shows a persistent snackbar whose action
 * opens the system notification settings for this app. That snackbar lives as long as the view and
 * is dropped in onDestroyView.
 */
package com.garreno.app.ui.main.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.garreno.app.R
import com.garreno.app.api.Resource.Status
import com.garreno.app.base.BaseFragment
import com.garreno.app.ui.main.MainFragment
import com.garreno.persistence.model.Notification
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialSharedAxis
import extensions.MediaUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.garreno.app.databinding.NotificationsFragmentBinding

class NotificationsFragment : BaseFragment(), NotificationClickListener {

    private val viewModel: NotificationsViewModel by viewModel()
    /**
     * Reads the base class's viewBinding, so it only works after onCreateView has assigned it.
     */
    private val binding get() = viewBinding as NotificationsFragmentBinding
    /**
     * The adapter is built with the fragment itself, which acts as its NotificationClickListener.
     */
    private val adapter = NotificationsListAdapter(this)
    /**
     * Null until the first resume on the current tab, and set back to null when the view is
     * destroyed.
     */
    private var permissionSnackbar: Snackbar? = null

    companion object {
        const val INITIAL_FLAG = 0
    }

    /**
     * A null list and an empty list both show the empty panel; the list is handed to the adapter
     * unchanged in either case.
     */
    fun updateEmptyState(notifications: ArrayList<Notification>?) {
        adapter.submitList(notifications)
        if (notifications.isNullOrEmpty()) {
            binding.emptyState.root.visibility = View.VISIBLE
        } else {
            binding.emptyState.root.visibility = View.GONE
        }
    }

    /**
     * The Z-axis transitions, forward for exit and backward for reenter, both at 300 ms, are set
     * before openUrl so they are in place when the navigation starts.
     */
    override fun openNotification(item: Notification) {
        val enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
        enterTransition.duration = 300L
        exitTransition = enterTransition

        val returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        returnTransition.duration = 300L
        reenterTransition = returnTransition

        // Without a main fragment nothing is opened, though the transitions stay set.
        getMainFragment()?.openUrl(item.url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupArguments()
    }

    override fun onResume() {
        super.onResume()
        
        // Compared with true because getMainFragment may return null, which counts as not current.
        if (getMainFragment()?.isCurrentTab() == true) {
            // The snackbar is built once per view and shown again on later resumes, so repeated
            // resumes never stack duplicates.
            if (permissionSnackbar == null) {
                // When present, the bottom navigation becomes the anchor so the snackbar sits
                // above it; otherwise it uses its default position.
                val bottomNavigation = getMainFragment()?.binding?.bottomNavigation
                permissionSnackbar = Snackbar.make(
                    binding.recycler,
                    "Aceite a permissão para receber notificações",
                    Snackbar.LENGTH_INDEFINITE
                ).apply {
                    if ("Permitir".isNotEmpty()) {
                        setAction("Permitir") {
                            // If the fragment is detached when the action is tapped, context is
                            // null and the tap does nothing.
                            context?.let {
                                // This settings action, together with the package extra, opens
                                // this app's own notification settings page.
                                val intent = android.content.Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                                    putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, it.packageName)
                                }
                                it.startActivity(intent)
                            }
                        }
                    }
                    view.setBackgroundColor(ContextCompat.getColor(binding.recycler.context, R.color.colorError))
                    
                    bottomNavigation?.let { anchorView = it }
                    show()
                }
            } else {
                permissionSnackbar?.show()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        viewBinding = NotificationsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The snackbar was made on this view's list; the next view builds its own.
        permissionSnackbar?.dismiss()
        permissionSnackbar = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Toolbar
        setupToolbar(binding.appBar.toolbar, "Notificações")

        // Empty state
        binding.emptyState.title.text = "Nenhuma notificação"
        binding.emptyState.subtitle.text = "Aguarde novas notificações."
        binding.emptyState.image.setImageResource(R.drawable.ic_empty_notification)

        // The same 120 dp bottom padding goes on all three state panels so their content lines up.
        binding.loadingState.root.setPadding(0, 0, 0, MediaUtils.dpToPx(120))
        binding.emptyState.root.setPadding(0, 0, 0, MediaUtils.dpToPx(120))
        binding.errorState.root.setPadding(0, 0, 0, MediaUtils.dpToPx(120))

        // RecyclerView
        binding.recycler.adapter = adapter

        // Error state
        binding.errorState.retryButton.let {
            (it as MaterialButton).setOnClickListener {
                (viewModel::refreshNotifications)()
            }
        }

        // Panels are toggled so that only one of loading, error or content is visible for each
        // status.
        viewModel.notifications.observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    binding.loadingState.root.visibility = View.GONE
                    binding.errorState.root.visibility = View.GONE
                    updateEmptyState(it.data)
                    (viewModel::markAllRead)()
                    binding.loadingState.root.visibility = View.GONE
                }

                Status.LOADING -> {
                    binding.loadingState.root.visibility = View.VISIBLE
                    binding.errorState.root.visibility = View.GONE
                    binding.emptyState.root.visibility = View.GONE
                }

                Status.ERROR -> {
                    binding.loadingState.root.visibility = View.GONE
                    binding.errorState.root.visibility = View.VISIBLE
                    binding.emptyState.root.visibility = View.GONE
                }
            }
        }

        // This observer keeps the switchMap result active; without an active observer, markAllRead
        // would set the trigger but the repository call would never run.
        viewModel.getReadAllResult().observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                }
                Status.LOADING -> {
                }
                Status.ERROR -> {
                }
            }
        }

        // Runs after both observers are attached; results reach them once the view lifecycle is
        // started.
        viewModel::refreshNotifications.invoke()
    }
}
