/*
 * Shows the details of a MediaItem passed in the fragment arguments under "media_item".
 * onCreateView inflates dialog_media_detail and binds every text view and row into the lateinit
 * fields, which onViewCreated then fills. onViewCreated resolves the file path and dismisses with
 * a toast if the file is missing. Otherwise it writes the name, date, size and path, plus
 * resolution and EXIF camera data for images, resolution and duration for videos, and the address
 * when one is present. Optional rows become visible only when they have data, and onStart centers
 * the window at a fixed width.
 */
package app.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import app.util.DateFormatter
import belbenor.cutout.photoeditor.R
import androidx.exifinterface.media.ExifInterface
import android.text.format.DateFormat
import app.gallery.model.ImageItem
import app.gallery.model.MediaItem
import app.gallery.model.VideoItem
import java.io.File
import java.text.DecimalFormat
import java.text.Format
import kotlin.math.roundToInt

class MediaDetailDialog : DialogFragment() {
    lateinit var nameView: AppCompatTextView
    lateinit var timeView: AppCompatTextView
    lateinit var locationView: AppCompatTextView
    lateinit var resolutionView: AppCompatTextView
    lateinit var durationView: AppCompatTextView
    lateinit var sizeView: AppCompatTextView
    lateinit var pathView: AppCompatTextView
    lateinit var deviceView: AppCompatTextView
    lateinit var focalLengthView: AppCompatTextView
    lateinit var apertureView: AppCompatTextView
    lateinit var resolutionLayout: LinearLayout
    lateinit var deviceLayout: LinearLayout
    lateinit var locationLayout: LinearLayout
    lateinit var focalLengthLayout: LinearLayout
    lateinit var apertureLayout: LinearLayout
    lateinit var durationLayout: LinearLayout
    override fun onStart() {
        super.onStart()
        dialog?.window?.setGravity(Gravity.CENTER)
        val context = this.context
        if (context != null) {
            // Fixed width from dialog_detail_width, height wraps content. This is skipped when
            // context is null.
            dialog?.window?.setLayout(
                context.resources.getDimensionPixelSize(R.dimen.dialog_detail_width),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
        // Together with the transparent window background set in onViewCreated, clearing the decor
        // background leaves only the layout's own drawing.
        dialog?.window?.decorView?.setBackgroundResource(0)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        this.dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val args =
            this.arguments ?: return
        val item = args.getParcelable<MediaItem>("media_item") ?: return
        // A cloud item uses cloudPath even when it is also encrypted; only non-cloud encrypted
        // items use encryptedPath, and plain items use path.
        val path = if (item.isCloud || item.isEncrypted) {
            if (item.isCloud) item.cloudPath else item.encryptedPath
        } else {
            item.path
        }
        // With no path nothing is filled in, so the views keep their layout text.
        if (path == null) return
        val file = File(path)
        if (!file.exists()) {
            // The toast and dismiss run only when there is a context. The method returns either way.
            this@MediaDetailDialog.context?.let {
                Toast.makeText(it, R.string.disk_io_error, Toast.LENGTH_SHORT).show()
                dismissAllowingStateLoss()
            }
            return
        }
        nameView.text = file.name
        timeView.text = DateFormat.format("yyyy/MM/dd HH:mm:ss", item.dateTaken)
        if (item is ImageItem) {
            // A zero width or height hides the resolution row; otherwise the text is set and the
            // row keeps its layout visibility.
            if (item.width == 0 || item.height == 0) {
                resolutionLayout.visibility = View.GONE
            } else {
                resolutionView.text = "${item.width} x ${item.height}"
            }
            // EXIF tags are read only for a mime type ExifInterface supports.
            if (ExifInterface.isSupportedMimeType(item.mimeType)) {
                // EXIF is read from the resolved path, so a cloud or encrypted item is read at
                // that location rather than at item.path.
                val exifReader = ExifInterface(path)
                val make = exifReader.getAttribute(ExifInterface.TAG_MAKE)
                val model = exifReader.getAttribute(ExifInterface.TAG_MODEL)
                // The device row needs both tags; make "A" and model "B" show "A B".
                if (make != null && model != null) {
                    val device = "$make $model"
                    deviceLayout.visibility = View.VISIBLE
                    deviceView.text = device
                }
                val focalLength = exifReader.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0)
                // A missing tag returns the 0.0 default and keeps the row hidden; a focal length
                // of 4.25 shows "4.25mm".
                if (focalLength != 0.0) {
                    val builder = StringBuilder()
                    builder.append(focalLength).append("mm")
                    focalLengthLayout.visibility = View.VISIBLE
                    focalLengthView.text = builder.toString()
                }
                val fNumber = exifReader.getAttribute(ExifInterface.TAG_F_NUMBER)
                if (fNumber != null) {
                    // The raw tag string is used as is, so "1.8" shows "f/1.8".
                    val aperture = "f/$fNumber"
                    apertureLayout.visibility = View.VISIBLE
                    apertureView.text = aperture
                }
            }
        } else if (item is VideoItem) {
            // Videos prefer the item's own resolutionText, then width x height, and hide the row
            // when either dimension is zero.
            val resolutionText = item.resolutionText
            if (resolutionText != null) {
                resolutionView.text = resolutionText
                resolutionLayout.visibility = View.VISIBLE
            } else {
                if (item.width != 0 && item.height != 0) {
                    resolutionView.text = "${item.width} x ${item.height}"
                    resolutionLayout.visibility = View.VISIBLE
                } else {
                    resolutionLayout.visibility = View.GONE
                }
            }
            durationLayout.visibility = View.VISIBLE
            durationView.text = DateFormatter.formatDuration(item.duration)
        }
        var length = item.fileSize
        // A negative fileSize falls back to the length of the file at item.path, not the resolved
        // path; with no path the value stays negative.
        if (length < 0) {
            val filePath = item.path
            if (filePath != null) length = File(filePath).length()
        }
        // Bytes become whole kilobytes, truncated: 500,000 bytes gives 488, which prints "488 K".
        length /= 1024
        val sizeBuilder = StringBuilder()
        if (length < 1024) {
            sizeBuilder.append(length).append(" K")
        } else {
            // Whole megabytes; the remainder supplies two rounded decimals
            val size = (length / 1024).toFloat()
            val format: Format = DecimalFormat("0.00")
            // Above 1024 MB, 1,572,864 KB gives size 1536, gigabytes 1 and fraction 50, so "1.50 G".
            // Exactly 1024 MB stays in the M branch.
            if (size > 1024f) {
                val gigabytes = size.toInt() / 1024
                // The fraction is computed from whole megabytes, so any kilobyte remainder below a
                // megabyte does not count here.
                val fraction = size % 1024 / 1024f * 100
                sizeBuilder.append(format.format(gigabytes + fraction.roundToInt() * 1.0f / 100)).append(" G")
            } else {
                // 1,536,000 bytes is 1500 KB: size is 1, and the 476 KB remainder gives 46.48,
                // rounded to 46, so the text is "1.46 M".
                val fraction = length % 1024 / 1024f * 100
                sizeBuilder.append(format.format(fraction.roundToInt() * 1.0f / 100 + size)).append(" M")
            }
        }
        val sizeText = sizeBuilder.toString()
        sizeView.text = sizeText
        // Encrypted items show a fixed label instead of their path.
        if (item.isEncrypted) {
            pathView.setText(R.string.cgallery_encrypted)
        } else {
            pathView.text = item.path
        }
        if (item.address != null) {
            val country = item.countryName
            val province = item.adminArea
            val city = item.locality
            val district = item.thoroughfare
            val addressBuilder = StringBuilder()
            // Non-null parts are joined with ", " in the order country, province, city, district;
            // country "A" and city "C" give "A, C".
            if (country != null) addressBuilder.append(country)
            if (province != null) addressBuilder.append(", ").append(province)
            if (city != null) addressBuilder.append(", ").append(city)
            if (district != null) addressBuilder.append(", ").append(district)
            locationLayout.visibility = View.VISIBLE
            locationView.text = addressBuilder.toString()
        }
    }

    /**
     * Inflates the layout and binds all lateinit fields; onViewCreated reads them, so this binding
     * must come first, and the fragment lifecycle calls onCreateView before onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_media_detail, container, false)
        this.nameView = view.findViewById(R.id.name)
        this.timeView = view.findViewById(R.id.time)
        this.locationView = view.findViewById(R.id.location)
        this.resolutionView = view.findViewById(R.id.resolution)
        this.durationView = view.findViewById(R.id.duration)
        this.sizeView = view.findViewById(R.id.size)
        this.pathView = view.findViewById(R.id.path)
        this.deviceView = view.findViewById(R.id.device)
        this.focalLengthView = view.findViewById(R.id.focal_length)
        this.apertureView = view.findViewById(R.id.aperture)
        this.resolutionLayout = view.findViewById(R.id.resolution_layout)
        this.deviceLayout = view.findViewById(R.id.device_layout)
        this.locationLayout = view.findViewById(R.id.location_layout)
        this.focalLengthLayout = view.findViewById(R.id.focal_length_layout)
        this.apertureLayout = view.findViewById(R.id.aperture_layout)
        this.durationLayout = view.findViewById(R.id.duration_layout)
        return view
    }
}
