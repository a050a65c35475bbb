/*
 * Shows an about screen through view binding, with the toolbar as an action bar that has an up
 * arrow and a fixed version label. The options menu adds a help action, and selecting it opens a
 * popup menu anchored to that action's view.
 */
package com.lantarix.pivideoplayer.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import app.core.AboutDialogBinding
import app.media2.PopupDismissListener
import com.lantarix.pivideoplayer.R

class AboutActivity : AppCompatActivity() {

    private lateinit var binding: AboutDialogBinding

    /**
     * The lint check is suppressed because a literal string is set directly as the view's text.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AboutDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.versionText.text = "v2.4.1.0_release_1(24100)"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_about, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow goes through the back dispatcher, so it behaves the same as the back
            // button.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()

            R.id.menu_help -> {
                // The popup is anchored to the help item's view, found by its id; the code expects
                // that view to be on screen in the toolbar.
                val anchor = findViewById<View?>(R.id.menu_help)
                val popup = PopupMenu(this, anchor!!)
                popup.menuInflater.inflate(R.menu.menu_about_help, popup.menu)
                popup.show()
                // The click listener is set after show(). Taps on popup items go to
                // PopupDismissListener with code 13.
                popup.setOnMenuItemClickListener(PopupDismissListener(this, 13))
            }
        }
        // Returns true for every item, including ones not handled above.
        return true
    }
}
