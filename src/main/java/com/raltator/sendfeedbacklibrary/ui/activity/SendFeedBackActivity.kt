/*
 * Hosts the feedback flow. It copies the app name, support email and source from the launching
 * intent into a SendFeedBackViewModel, and passes its error, send-result and config LiveData to
 * FeedBackHandler. After a restore, it rebuilds the message dialog or resends the pending
 * submission from the ViewModel's cached state. The state's pendingAction works as a one-time
 * claim: trackClose sets ABANDONED and handleFailure sets FAILED only while it is still NONE, so
 * whichever claims it first is the only one that reports to presenter. Once claimed, any later
 * onCreate finishes at once instead of restoring UI.
 */
package com.raltator.sendfeedbacklibrary.ui.activity

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.raltator.sendfeedbacklibrary.R
import com.raltator.sendfeedbacklibrary.data.local.SendFeedBackObj
import app.analytics3.AnalyticsSink
import app.feedback.FeedBackMessageFragment
import app.feedback.FeedBackOptionsFragment
import app.feedback.model.AbandonInfo
import app.feedback.model.PendingAction
import app.feedback.model.ScreenState
import app.feedback2.SendFeedBackViewModel
import app.feedback2.SendFeedBackViewModelFactory
import feedback.ui.ActivityFunction
import feedback.ui.FeedBackHandler
import pi.logger.LogHelper

class SendFeedBackActivity : AppCompatActivity() {
    /**
     * Created lazily on first use, for example the first trackClose. The cast throws if
     * ActivityFunction returns something other than an AnalyticsSink.
     */
    internal val presenter: AnalyticsSink by lazy { ActivityFunction(this, 0).invoke() as AnalyticsSink }
    lateinit var mViewModel: SendFeedBackViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_feedback)

        // ViewModelProvider returns the same ViewModel across configuration changes, which is why
        // state can be read back below after rotation.
        mViewModel = ViewModelProvider(
            this,
            SendFeedBackViewModelFactory(application, this)
        ).get(SendFeedBackViewModel::class.java)

        // A missing extra becomes an empty string.
        intent?.let {
            mViewModel.appName = it.getStringExtra("app_name").orEmpty()
            mViewModel.supportEmail = it.getStringExtra("support_email").orEmpty()
        }

        val source = intent?.getStringExtra("source") ?: ""
        val state = mViewModel.state
        // Only filled when null, so a restored state keeps the source it started with.
        if (state.source == null) {
            state.source = source
        }
        mViewModel.notifyStateChanged()

        mViewModel.errorEvent.observe(this) { FeedBackHandler(this, 2).invoke(it) }

        mViewModel.sendResult.observe(this) { FeedBackHandler(this, 1).invoke(it) }

        // Null config emissions are dropped before reaching the handler.
        mViewModel.configLiveData.observe(this) { it?.let(FeedBackHandler(this, 0)) }

        // Restoration guard: drive the UI from the cached state.
        val s = mViewModel.state
        // Finishing here skips the screen restoration below.
        if (s.pendingAction != PendingAction.NONE) {
            // Already closing (abandoned/failed) — don't resume any UI.
            finish()
            return
        }
        when (s.screenState) {
            ScreenState.MESSAGE_SHOWN -> {
                // After recreation the FragmentManager may already have restored the dialog, so a
                // new one is shown only when none is found.
                if (supportFragmentManager.findFragmentByTag("FinalFeedBackFragment") == null) {
                    // Prefers the second-level option over the first-level one. If neither is set,
                    // onCreate returns without showing anything.
                    val option = s.l2Option ?: s.l1Option ?: return
                    val frag = FeedBackMessageFragment()
                    frag.arguments = Bundle().apply {
                        putString("title", option.title)
                        putString("titleResName", option.resName)
                        putString("hintText", option.hintText)
                        putString("hintResName", option.hintResName)
                    }
                    // Putting the dialog on the back stack lets Back pop it like the options
                    // dialog.
                    frag.show(supportFragmentManager.beginTransaction().also {
                        it.addToBackStack("FinalFeedBackFragment")
                    }, "FinalFeedBackFragment")
                }
            }
            ScreenState.SUBMITTING -> {
                // Re-send the pending submission after a restore.
                s.submitSnapshot?.let { mViewModel.submitFeedback(it) }
            }
            else -> Unit
        }
    }

    /**
     * Detects a mid-flow exit when the activity is finishing.
     */
    override fun onDestroy() {
        // isFinishing is false on a configuration change, so rotation is not counted as a close.
        if (isFinishing) {
            trackClose("unknown_finish")
        }
        super.onDestroy()
    }

    /**
     * Reports `abandoned` only when no terminal action (sent / failed) already
     * claimed pending.
     */
    fun trackClose(context: String) {
        val state = mViewModel.state
        val screen = state.screenState
        var event: AbandonInfo? = null
        // INIT screens and states already claimed produce no event. Example: L2_SHOWN with NONE
        // becomes ABANDONED, with exitStep "suboption" and both options recorded.
        if (screen != ScreenState.INIT && state.pendingAction == PendingAction.NONE) {
            state.pendingAction = PendingAction.ABANDONED
            val exitStep = when (screen) {
                ScreenState.INIT, ScreenState.L1_SHOWN -> "category"
                ScreenState.L2_SHOWN -> "suboption"
                ScreenState.MESSAGE_SHOWN -> "message"
                ScreenState.SUBMITTING -> "submit"
            }
            event = AbandonInfo(exitStep, state.l1Option, state.l2Option)
        }
        if (event == null) return

        mViewModel.notifyStateChanged()
        // A null source is reported as an empty string.
        presenter.onFlowAbandoned(state.source ?: "", event.category, event.suboption, event.exitStep, context)
    }

    /** Submission failed: report it once, show an error and exit. */
    fun handleFailure(source: String, message: String) {
        val s = mViewModel.state
        val snap = s.submitSnapshot
        // If a snapshot is missing, the state is still marked FAILED but nothing is reported, so a
        // later trackClose stays silent.
        if (s.pendingAction == PendingAction.NONE) {
            s.pendingAction = PendingAction.FAILED
            if (snap != null) {
                mViewModel.notifyStateChanged()
                presenter.onSubmitFailed(snap, source, message)
            }
        }
        // The toast and finish always run, even when another action had already claimed
        // pendingAction.
        Toast.makeText(this, getString(R.string.feedback_send_failure), Toast.LENGTH_SHORT).show()
        finish()
    }

    fun showFeedBackOptions(sendFeedBackObj: SendFeedBackObj) {
        val frag = FeedBackOptionsFragment()
        val bundle = Bundle()
        bundle.putParcelableArrayList(
            "feedBackOptions",
            sendFeedBackObj.feedBackOptionList
        )
        bundle.putString("title", sendFeedBackObj.title)
        bundle.putString(
            "titleResName",
            sendFeedBackObj.titleResName
        )
        frag.arguments = bundle

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Any options dialog already showing under this tag is removed in the same transaction, so
        // at most one stays on screen.
        supportFragmentManager.findFragmentByTag(FeedBackOptionsFragment.TAG)?.let {
            fragmentTransaction.remove(it)
        }
        fragmentTransaction.addToBackStack(FeedBackOptionsFragment.TAG)
        frag.show(fragmentTransaction, FeedBackOptionsFragment.TAG)
    }

    companion object {
        const val DEFAULT_VALUE = 0
        private val TAG = LogHelper.makeLogTag("SendFeedBackActivity")
    }
}
