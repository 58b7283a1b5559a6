/*
 * Rebuilds the shape catalog from path-data string arrays. When no bitmap is loaded yet, it
 * resolves the image source, reads its EXIF size, picks a decode size and decodes the image
 * synchronously through Glide. If a segmenter is set, it then runs portrait segmentation. It
 * blocks on Glide's get() and reads files and content streams, so it has to run off the main
 * thread, as loadData does on Dispatchers.IO.
 */
package solsarex

import android.content.ContentUris
import android.media.ExifInterface
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import belbenor.cutout.photoeditor.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import androidx.core.graphics.PathParser
import x4.CutoutGroup
import x4.CutoutShape
import y4.UriPathResolver
import java.io.IOException

internal suspend fun SolsaRexDialogFragment.loadDataImage() {
    // Records the load's start time and clears aiReady; setLoadedBitmap and updateShapes set it
    // again.
    lastAiTime = System.currentTimeMillis()
    aiReady = false
    // The order must match shapeIconIds and titleStringIds, because group i reads its path strings
    // from entry i.
    val pathDataArrays = arrayOf(
        resources.getStringArray(R.array.cutout_shape_base),
        resources.getStringArray(R.array.cutout_shape_animal),
        resources.getStringArray(R.array.cutout_shape_plant),
        resources.getStringArray(R.array.cutout_shape_letter),
        resources.getStringArray(R.array.cutout_shape_vehicle),
        resources.getStringArray(R.array.cutout_shape_fruit)
    )
    shapeGroups.clear()
    var startIndex = 0
    var i = 0
    val length = shapeIconIds.size
    while (i < length) {
        val iconIds = shapeIconIds[i]
        val cutoutGroup = CutoutGroup()
        cutoutGroup.title = titleStringIds[i]
        val shapes = ArrayList<CutoutShape>()
        val pathData = pathDataArrays[i]
        // The pathData array needs at least as many entries as the icon ids, or indexing throws.
        for (j in iconIds.indices) {
            val cutoutShape = CutoutShape()
            cutoutShape.path = PathParser.createPathFromPathData(pathData[j])
            cutoutShape.iconRes = iconIds[j]
            shapes.add(cutoutShape)
        }
        // startIndex counts the shapes in all earlier groups, so groups of 5, 7 and 4 shapes start
        // at 0, 5 and 12.
        cutoutGroup.startIndex = startIndex
        startIndex += iconIds.size
        cutoutGroup.cutoutShapeItem = shapes
        shapeGroups.add(cutoutGroup)
        i++
    }
    allShapes.clear()
    val size = shapeGroups.size
    for (groupIndex in 0 until size) {
        val group = shapeGroups.get(groupIndex)
        allShapes.addAll(group.cutoutShapeItem)
    }
    if (originalBitmap == null) {
        var imageFilePath: String? = null
        val uri = imageUri
        if (uri != null) {
            val context = activity
            if (DocumentsContract.isDocumentUri(context, uri)) {
                val documentId = DocumentsContract.getDocumentId(uri)
                // The media provider's document id has the form type:id, and element 1 after
                // splitting on the colon is the row id queried in MediaStore; an id without a
                // colon makes that indexing throw.
                imageFilePath = if ("com.android.providers.media.documents" == uri.authority) {
                    UriPathResolver.getDataColumn(
                        context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "_id=?",
                        arrayOf(documentId.split((":").toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[1])
                    )
                } else if ("com.android.providers.downloads.documents" == uri.authority) {
                    // A document id that is not a number (such as "msf:12") gives no path, so the
                    // image is read through the uri below.
                    documentId.toLongOrNull()?.let {
                        UriPathResolver.getDataColumn(
                            context,
                            ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"),
                                it
                            ),
                            null,
                            null
                        )
                    }
                } else {
                    // Other document providers give no path, so the image is read through the uri.
                    null
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                imageFilePath = UriPathResolver.getDataColumn(context, uri, null, null)
            } else if ("file" == uri.scheme) {
                imageFilePath = uri.path
            }
        }
        val str = imagePath
        if (!TextUtils.isEmpty(str)) {
            imageFilePath = str
        }
        // Without a file path (no _data column, as from API 29 on) the image is read through the uri itself.
        if (!TextUtils.isEmpty(imageFilePath) || uri != null) {
            try {
                val exifInterface = if (TextUtils.isEmpty(imageFilePath)) {
                    requireContext().contentResolver.openInputStream(uri!!)!!.use { ExifInterface(it) }
                } else ExifInterface(imageFilePath!!)
                // A missing width or height tag makes valueOf throw NumberFormatException, which
                // is caught below; the exif sizes keep their earlier values, and if only the
                // height fails the width is already updated.
                exifImageWidth = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH))
                exifImageHeight = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH))
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            // Pick a decode size from the image's larger side, limited by the device level
            val imageWidth = exifImageWidth
            val imageHeight = exifImageHeight
            val cpuTier = cpuTier
            var maxSize = screenWidth
            var maxImageSize = 3000
            var loadSize = 1920
            // A larger side under 720 gives 720, 720 to 1079 gives 1080, 1080 to 1919 gives 1440,
            // 1920 to 2999 gives 1920, and 3000 or more keeps 3000; an unknown size gives 1080.
            if (imageWidth > 0 && imageHeight > 0) {
                val max = Math.max(imageWidth, imageHeight)
                if (max < 720) {
                    maxImageSize = 720
                } else if (max >= 1080) {
                    if (max < 1920) {
                        maxImageSize = 1440
                    } else if (max < 3000) {
                        maxImageSize = 1920
                    }
                } else {
                    maxImageSize = 1080
                }
            } else {
                maxImageSize = 1080
            }
            // cpuTier 1 is capped at 1080. Tier 0 uses maxImageSize only if it fits within
            // screenWidth, and otherwise keeps screenWidth. Other tiers use maxImageSize. For
            // example, tier 0 with screenWidth 1080 and a larger side of 2500 gives maxImageSize
            // 1920, which exceeds 1080, so maxSize stays 1080.
            if (cpuTier == 1 && maxImageSize > 1080) {
                maxSize = 1080
            } else if (cpuTier != 0 || maxImageSize <= maxSize) {
                maxSize = maxImageSize
            }
            // loadSize never exceeds 1920, so a 3000 result on a tier-2 device still decodes at
            // most 1920 per side.
            if (maxSize <= 1920) {
                loadSize = maxSize
            }
            val displayGlideReqOptions = RequestOptions.centerInsideTransform()
            val requestBuilder = Glide.with(activity!!)
                .asBitmap()
                .apply(displayGlideReqOptions)
            // override bounds both sides by loadSize and centerInside scales down keeping the
            // aspect ratio, so a 4000x3000 image at 1920 becomes 1920x1440.
            val loadOptions = RequestOptions.centerInsideTransform().override(loadSize, loadSize)
                .centerInside()
            originalBitmap = requestBuilder
                .load(if (TextUtils.isEmpty(imageFilePath)) uri else imageFilePath)
                .apply(loadOptions)
                .submit()
                .get()

            solsaRexView.setBitmap(originalBitmap)
        }
    }

    // Segmentation runs only when a segmenter exists, and prepare is called each time before
    // segment.
    portraitSeg?.let {
        it.prepare(requireContext())
        // Throws when neither a path nor a uri was given and no bitmap had been set earlier.
        aiBitmap = it.segment(originalBitmap!!)
    }
}
