package app.player.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.lantarix.library.R
import java.io.File
import java.util.ArrayList

class FileAdapter(context: Context, val mObjects: ArrayList<File>) :
    ArrayAdapter<File>(context, R.layout.filemanager_entry, android.R.id.text1, mObjects) {

    /**
     * A recycled row keeps the previous entry's icon and text, so both are set again on every
     * call; a new row is inflated only when none is passed in.
     */
    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        var view = view
        if (view == null) {
            view = (getContext().getSystemService("layout_inflater") as LayoutInflater).inflate(R.layout.filemanager_entry, parent, false)
        }
        val item = mObjects[i]
        val imageView = view!!.findViewById<View>(R.id.iconImage) as ImageView
        val textView = view.findViewById<View>(R.id.firstLine) as TextView
        textView.setSingleLine(true)
        val path: String = item.path
        // separator position from which the displayed text is cut
        val slash: Int = path.lastIndexOf("/")
        // An index past the end of the path gives an empty label, so substring is never called with it.
        textView.setText(if (slash > path.length) "" else path.substring(slash + 1))
        // Anything that is not a regular file, directories included, gets the storage icon.
        if (item.isFile) {
            imageView!!.setImageResource(R.drawable.file_ic_file)
        } else {
            imageView!!.setImageResource(R.drawable.file_ic_hardware_sdcard)
        }
        return view
    }
}
