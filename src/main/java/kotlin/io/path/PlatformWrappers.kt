/*
 * Forwards calls to Android and Java constructors, and sets single WindowManager.LayoutParams
 * fields, through plain top-level functions.
 */
package kotlin.io.path

import android.media.ExifInterface
import android.view.WindowManager
import dalvik.system.DelegateLastClassLoader
import java.io.InputStream
import java.nio.file.FileSystemException
import java.util.Comparator
import java.util.PriorityQueue

// Thin wrappers around platform constructors and field setters.
fun ExifInterface(stream: InputStream): ExifInterface = android.media.ExifInterface(stream)
/**
 * The fully qualified name points the call at the platform constructor.
 */
fun DelegateLastClassLoader(classPath: String, parent: ClassLoader?): DelegateLastClassLoader = dalvik.system.DelegateLastClassLoader(classPath, parent)
fun FileSystemException(file: String?): FileSystemException = java.nio.file.FileSystemException(file)
/**
 * With a null comparator the queue uses natural ordering, so its elements must then be mutually
 * Comparable.
 */
fun PriorityQueue(comparator: Comparator<Any?>?): PriorityQueue<Any?> = java.util.PriorityQueue<Any?>(comparator)
fun noOp() {}
/**
 * Writes only into the given params; a window sees the value once these params are applied to it.
 */
fun setPreferredDisplayModeId(params: WindowManager.LayoutParams, preferredDisplayModeId: Int) { params.preferredDisplayModeId = preferredDisplayModeId }
fun noOpSecond() {}
fun setLayoutInDisplayCutoutMode(params: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) { params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode }
fun noOpThird() {}
fun noOpFourth() {}
