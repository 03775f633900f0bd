/*
 * Opens a link row of the detail list when tapped, and the item's "value" string decides the
 * route. Values ending in .pdf, in any letter case, open in an in-app PDF viewer placed in the
 * detail fragment container, with the item's "name" used for both titles. Any other value is
 * handed to the system as an ACTION_VIEW intent, so the platform chooses the app that opens it.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.gson.JsonObject
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import pdf.PdfViewFragment

    class LinkClickListener(
        private val item: JsonObject,
        private val adapter: NewPropertiesDetailAdapter
        ) : ThrottledClickListener() {

        override fun onThrottledClick(v: View) {

            if (item.get("value").asString.endsWith(
                    ".pdf",
                    ignoreCase = true
                )
            ) {
                PdfViewFragment.newInstance(
                    item.get("value").asString,
                    item.get("name").asString,
                    item.get("name").asString
                ).let {
                    // The viewer's own logTag doubles as the transaction tag, and the view
                    // controller's parent fragment manager hosts it.
                    showFragment(
                        R.id.new_properties_detail_fragment_container,
                        it,
                        adapter.viewController.parentFragmentManager,
                        it.logTag
                    )
                }
            } else {
                adapter.viewController.startActivity(
                    Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(item.get("value").asString)
                    }
                )
            }
        }
    }
