/*
 * Stand-in for the settings ContentProvider that another Vanta app owns at
 * content://com.galtara.vanta.config/kv; this phone has no such app. It keeps string values by key
 * in memory for real: query with the key as the selection gives one row of one column holding
 * the value (no row when unset); insert with "k" and "v" stores it and notifies the URI's
 * observers. The start and the tests register it under VantaConfig.AUTHORITY.
 */
package com.galtara.vanta.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import java.util.concurrent.ConcurrentHashMap

class ConfigProvider : ContentProvider() {
    private val values = ConcurrentHashMap<String, String>()

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf("v")).apply { values[selection.orEmpty()]?.let { addRow(arrayOf(it)) } }

    override fun insert(uri: Uri, row: ContentValues?): Uri {
        values[row!!.getAsString("k")] = row.getAsString("v")
        context!!.contentResolver.notifyChange(uri, null)
        return uri
    }

    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, row: ContentValues?, selection: String?, args: Array<out String>?): Int = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = 0
}
