package com.lantarix.pivideoplayer.ui.activity

import app.listeners.ProgressChromeClient
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import app.databinding.WebViewBinding
import web.PageLoadClient

class WebViewActivity : AppCompatActivity() {
    lateinit var binding: WebViewBinding
    var webUrl: String? = null
    var pageTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558438)

        // Bind the views that were just added to the content view
        val contentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)!!
        val childCount = contentView.childCount
        // With one child, that child (index 0) is bound directly. Otherwise the first of the
        // children is the layout's root.
        val boundBinding: WebViewBinding = if (childCount == 1) {
            WebViewBinding.bind(contentView.getChildAt(childCount - 1))
        } else {
            val views = arrayOfNulls<View>(childCount)
            for (i in 0 until childCount) {
                views[i] = contentView.getChildAt(i)
            }
            WebViewBinding.bind(views[0]!!)
        }
        // bind() throws if the layout set above does not hold the WebViewBinding views.
        binding = boundBinding

        webUrl = intent.getStringExtra("webUrl")
        pageTitle = intent.getStringExtra("pageTitle")

        setSupportActionBar(binding.toolbar)
        // Enable the Up button
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        val url = webUrl
        // The activity title is cleared because the page title is shown in titleText instead.
        setTitle("")
        binding.titleText.setText(pageTitle)

        val webViewClient: WebViewClient = PageLoadClient(binding, 1)

        binding.webView.setWebViewClient(webViewClient)
        binding.webView.setWebChromeClient(ProgressChromeClient(binding, 0))
        binding.webView.settings.javaScriptEnabled = true

        // Load a website
        if (url != null)
            binding.webView.loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
        }
        // Every item is reported as handled, so no menu item ever reaches the superclass.
        return true
    }
}
