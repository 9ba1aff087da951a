/*
 * Draws translated text over each recognized block of a bitmap, sized and tilted to match the
 * block's four corners. render starts one coroutine per OCR block on Dispatchers.Default and waits
 * for all of them. Each coroutine measures its block's quadrilateral and shrinks the font until
 * the wrapped text fits. It then cuts the left and right edges into one slice per line and draws
 * each line between the slice midpoints. The target bitmap is the only shared state.
 */
package za.zb.za.zi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Log
import android.util.TypedValue
import com.cylerex.translate.ocr.datasource.CompleteResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlin.math.pow

class TextRenderer(val context: Context) : RenderCallback {
    override fun render(bitmap: Bitmap?, completeResult: CompleteResult) {
        // A null bitmap leaves nothing to draw, so the call returns without touching the result.
        bitmap ?: return
        // runBlocking holds the calling thread until every block's coroutine has drawn, so the
        // bitmap is complete when render returns.
        runBlocking {
            // The block index pairs each block with the translated text at the same position, and
            // ocrResult must be non-null.
            completeResult.ocrResult!!.blocks.mapIndexed { index, block ->
                async(Dispatchers.Default) {
                    // Each block gets its own Canvas and paint because the blocks run concurrently
                    // on Dispatchers.Default; the drawing into the shared bitmap is serialized.
                    val canvas = Canvas(bitmap)
                    val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                        color = Color.BLACK
                    }
                    val path = Path()
                    val pathMeasure = PathMeasure()
                    Log.d("cjslog", "start render")
                    val rect = block.rect
                    // 0 1
                    // 3 2
                    val x0 = block.blockCorners.getOrNull(0)?.x ?: rect.left
                    val y0 = block.blockCorners.getOrNull(0)?.y ?: rect.top
                    val x1 = block.blockCorners.getOrNull(1)?.x ?: rect.right
                    val y1 = block.blockCorners.getOrNull(1)?.y ?: rect.top
                    val x2 = block.blockCorners.getOrNull(2)?.x ?: rect.right
                    val y2 = block.blockCorners.getOrNull(2)?.y ?: rect.bottom
                    val x3 = block.blockCorners.getOrNull(3)?.x ?: rect.left
                    val y3 = block.blockCorners.getOrNull(3)?.y ?: rect.bottom
                    // Each edge is the Euclidean distance between its two corners, so a slanted
                    // block keeps its true side lengths.
                    val topEdge = Math.sqrt((x0 - x1).toDouble().pow(2.0) + (y0 - y1).toDouble().pow(2.0))
                    val rightEdge = Math.sqrt((x1 - x2).toDouble().pow(2.0) + (y1 - y2).toDouble().pow(2.0))
                    val bottomEdge = Math.sqrt((x2 - x3).toDouble().pow(2.0) + (y2 - y3).toDouble().pow(2.0))
                    val leftEdge = Math.sqrt((x0 - x3).toDouble().pow(2.0) + (y0 - y3).toDouble().pow(2.0))
                    // 上下两边的平均长度
                    val widthD = (topEdge + bottomEdge) / 2
                    // 左右两边的平均长度
                    val heightD = (rightEdge + leftEdge) / 2
                    // texts must hold at least as many entries as there are blocks, or this index
                    // fails.
                    val text = completeResult.transResponse!!.result!!.texts!![index]

                    // Example: corners (0,0),(100,0),(100,40),(0,40) give widthD 100 and heightD
                    // 40, so text wraps at 100 px and must fit within 40 px.
                    val textRect = Rect(0, 0, widthD.toInt(), heightD.toInt())
                    // Font size starts at 16 sp and drops 1 sp per pass while the wrapped layout
                    // is taller than the box; at 5 sp the loop stops even if the text still
                    // overflows.
                    var textSize = 16
                    paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat(), context.resources.displayMetrics)
                    var staticLayout = StaticLayout(text, paint, textRect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)
                    while (staticLayout.height > textRect.height()) {
                        if (textSize > 5) {
                            textSize--
                            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat(), context.resources.displayMetrics)
                        } else {
                            break
                        }
                        staticLayout = StaticLayout(text, paint, textRect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)
                    }
                    paint.textSize =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat(), context.resources.displayMetrics)

                    // Lines are broken again at the same width as the fitting pass above, so each
                    // line fits the path it is drawn along.
                    staticLayout = StaticLayout(text, paint, textRect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
                    for (i in 0..<staticLayout.lineCount) {
                        path.reset()
                        // 先测量0到3的线段
                        path.moveTo(x0.toFloat(), y0.toFloat())
                        path.lineTo(x3.toFloat(), y3.toFloat())
                        pathMeasure.setPath(path, false)
                        // Line i takes slice i of the left edge; for leftEdge 40 and two lines the
                        // slices are 0 to 20 and 20 to 40, with midpoints 10 and 30.
                        val segmentLength: Double = leftEdge / staticLayout.lineCount
                        val startDistance = (i * segmentLength).toFloat()
                        // Clamping keeps float rounding of the last slice's end from passing the
                        // edge's measured length.
                        val endDistance = (startDistance + segmentLength.toFloat()).coerceAtMost(pathMeasure.length)
                        val segment = Path()
                        pathMeasure.getSegment(startDistance, endDistance, segment, true)
                        // Measuring the slice alone makes half its length the slice midpoint
                        // rather than a point along the whole edge.
                        pathMeasure.setPath(segment, false)
                        // 切片的中点
                        val pos1 = FloatArray(2)
                        pathMeasure.getPosTan(pathMeasure.length / 2, pos1, null)
                        // 1->2
                        path.reset()
                        path.moveTo(x1.toFloat(), y1.toFloat())
                        path.lineTo(x2.toFloat(), y2.toFloat())
                        pathMeasure.setPath(path, false)
                        // The right edge is cut into as many equal slices of its own length.
                        val segmentLength2: Double = rightEdge / staticLayout.lineCount
                        val startDistance2 = (i * segmentLength2).toFloat()
                        val endDistance2 = (startDistance2 + segmentLength2.toFloat()).coerceAtMost(pathMeasure.length)
                        segment.reset()
                        pathMeasure.getSegment(startDistance2, endDistance2, segment, true)
                        pathMeasure.setPath(segment, false)
                        val pos2 = FloatArray(2)
                        pathMeasure.getPosTan(pathMeasure.length / 2, pos2, null)
                        // pos1->pos2的线段作为文字路径
                        val textCenter = Path()
                        textCenter.moveTo(pos1[0], pos1[1])
                        textCenter.lineTo(pos2[0], pos2[1])
                        val textStart = staticLayout.getLineStart(i)
                        val textEnd = staticLayout.getLineEnd(i)
                        // Line offsets from the layout are start-inclusive and end-exclusive, so a
                        // line may carry its trailing space.
                        val segmentText = text.substring(textStart, textEnd) // Get the text segment for this line
                        val fontMetrics = paint.fontMetrics
                        // 计算基线位置
                        val baseline = -fontMetrics.bottom + (fontMetrics.bottom - fontMetrics.top) / 2
                        synchronized(bitmap) {
                            canvas.drawTextOnPath(segmentText, textCenter, 0.0f, baseline, paint)
                        }
                        // This logs once per drawn line, so a block with several lines logs
                        // several ends after one start.
                        Log.d("cjslog", "end render")
                    }
                }
            }.awaitAll()
        }
    }
}
