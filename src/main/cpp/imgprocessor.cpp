// libimgprocessor: the native side of com.cylerex.translate.ocr.CvPhotoAnalyzer. It reaches the
// pixels through the Bitmap Java API and erases text with OpenCV's inpainting.
#include <jni.h>
#include <vector>
#include <opencv2/imgproc.hpp>
#include <opencv2/photo.hpp>

namespace {

// The image an analyzer holds from nativeCreate until release, as ARGB ints.
struct Image {
    int width;
    int height;
    std::vector<jint> argb;
};

// The Bitmap.Config constant of that name.
jobject bitmapConfig(JNIEnv* env, const char* name) {
    jclass cfgCls = env->FindClass("android/graphics/Bitmap$Config");
    return env->GetStaticObjectField(
        cfgCls, env->GetStaticFieldID(cfgCls, name, "Landroid/graphics/Bitmap$Config;"));
}

jfieldID handleField(JNIEnv* env, jobject analyzer) {
    return env->GetFieldID(env->GetObjectClass(analyzer), "nativeHandle", "J");
}

std::vector<cv::Point> toPolygon(JNIEnv* env, jobjectArray points) {
    std::vector<cv::Point> polygon;
    jsize count = env->GetArrayLength(points);
    for (jsize i = 0; i < count; ++i) {
        jobject point = env->GetObjectArrayElement(points, i);
        jclass pointCls = env->GetObjectClass(point);
        polygon.emplace_back(env->GetIntField(point, env->GetFieldID(pointCls, "x", "I")),
                             env->GetIntField(point, env->GetFieldID(pointCls, "y", "I")));
        env->DeleteLocalRef(pointCls);
        env->DeleteLocalRef(point);
    }
    return polygon;
}

// java.util.List.toArray() of a Java list.
jobjectArray toArray(JNIEnv* env, jobject list) {
    jclass listCls = env->FindClass("java/util/List");
    return (jobjectArray) env->CallObjectMethod(
        list, env->GetMethodID(listCls, "toArray", "()[Ljava/lang/Object;"));
}

// Fills the stub's line polygons into the mask, else its block corners, else its rect.
void fillStub(JNIEnv* env, jobject stub, cv::Mat& mask) {
    jclass stubCls = env->GetObjectClass(stub);
    jobject lines = env->GetObjectField(stub, env->GetFieldID(stubCls, "linePoints", "Ljava/util/List;"));
    jobjectArray lineArray = toArray(env, lines);
    std::vector<std::vector<cv::Point>> polygons;
    for (jsize i = 0; i < env->GetArrayLength(lineArray); ++i) {
        auto polygon = toPolygon(env, (jobjectArray) env->GetObjectArrayElement(lineArray, i));
        if (polygon.size() >= 3) polygons.push_back(polygon);
    }
    if (polygons.empty()) {
        jobject corners = env->GetObjectField(stub, env->GetFieldID(stubCls, "blockCorners", "Ljava/util/List;"));
        auto polygon = toPolygon(env, toArray(env, corners));
        if (polygon.size() >= 3) polygons.push_back(polygon);
    }
    if (!polygons.empty()) {
        cv::fillPoly(mask, polygons, cv::Scalar(255));
        return;
    }
    jobject rect = env->GetObjectField(stub, env->GetFieldID(stubCls, "rect", "Landroid/graphics/Rect;"));
    jclass rectCls = env->GetObjectClass(rect);
    int left = env->GetIntField(rect, env->GetFieldID(rectCls, "left", "I"));
    int top = env->GetIntField(rect, env->GetFieldID(rectCls, "top", "I"));
    int right = env->GetIntField(rect, env->GetFieldID(rectCls, "right", "I"));
    int bottom = env->GetIntField(rect, env->GetFieldID(rectCls, "bottom", "I"));
    cv::Rect box = cv::Rect(left, top, right - left, bottom - top) & cv::Rect(0, 0, mask.cols, mask.rows);
    mask(box).setTo(cv::Scalar(255));
}

}  // namespace

extern "C" JNIEXPORT jobject JNICALL
Java_com_cylerex_translate_ocr_CvPhotoAnalyzer_nativeCreate(JNIEnv* env, jclass cls, jobject bitmap) {
    jclass bmpCls = env->GetObjectClass(bitmap);
    auto* image = new Image();
    image->width = env->CallIntMethod(bitmap, env->GetMethodID(bmpCls, "getWidth", "()I"));
    image->height = env->CallIntMethod(bitmap, env->GetMethodID(bmpCls, "getHeight", "()I"));
    jsize size = image->width * image->height;
    jintArray pixels = env->NewIntArray(size);
    env->CallVoidMethod(bitmap, env->GetMethodID(bmpCls, "getPixels", "([IIIIIII)V"),
                        pixels, 0, image->width, 0, 0, image->width, image->height);
    if (env->ExceptionCheck()) {
        delete image;
        return nullptr;
    }
    image->argb.resize(size);
    env->GetIntArrayRegion(pixels, 0, size, image->argb.data());
    jobject analyzer = env->NewObject(cls, env->GetMethodID(cls, "<init>", "()V"));
    env->SetLongField(analyzer, handleField(env, analyzer), (jlong) image);
    return analyzer;
}

extern "C" JNIEXPORT jobject JNICALL
Java_com_cylerex_translate_ocr_CvPhotoAnalyzer_render(JNIEnv* env, jobject thiz, jobjectArray stubs) {
    auto* image = (Image*) env->GetLongField(thiz, handleField(env, thiz));
    if (image == nullptr) return nullptr;
    int w = image->width, h = image->height;
    cv::Mat bgr(h, w, CV_8UC3), mask = cv::Mat::zeros(h, w, CV_8UC1), erased;
    for (int y = 0; y < h; ++y)
        for (int x = 0; x < w; ++x) {
            jint c = image->argb[y * w + x];
            bgr.at<cv::Vec3b>(y, x) = cv::Vec3b(c & 0xff, (c >> 8) & 0xff, (c >> 16) & 0xff);
        }
    for (jsize i = 0; i < env->GetArrayLength(stubs); ++i) {
        // One local frame a stub frees every reference fillStub makes, so many blocks cannot
        // overflow the local reference table.
        env->PushLocalFrame(16);
        fillStub(env, env->GetObjectArrayElement(stubs, i), mask);
        env->PopLocalFrame(nullptr);
    }
    cv::inpaint(bgr, mask, erased, 3, cv::INPAINT_TELEA);

    std::vector<jint> argb(image->argb);
    for (int y = 0; y < h; ++y)
        for (int x = 0; x < w; ++x) {
            cv::Vec3b b = erased.at<cv::Vec3b>(y, x);
            jint alpha = argb[y * w + x] & 0xff000000;
            argb[y * w + x] = alpha | (b[2] << 16) | (b[1] << 8) | b[0];
        }
    jintArray pixels = env->NewIntArray(w * h);
    env->SetIntArrayRegion(pixels, 0, w * h, argb.data());
    jclass bmpCls = env->FindClass("android/graphics/Bitmap");
    jobject result = env->CallStaticObjectMethod(bmpCls,
        env->GetStaticMethodID(bmpCls, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
        w, h, bitmapConfig(env, "ARGB_8888"));
    env->CallVoidMethod(result, env->GetMethodID(bmpCls, "setPixels", "([IIIIIII)V"), pixels, 0, w, 0, 0, w, h);
    return result;
}

extern "C" JNIEXPORT void JNICALL
Java_com_cylerex_translate_ocr_CvPhotoAnalyzer_release(JNIEnv* env, jobject thiz) {
    jfieldID field = handleField(env, thiz);
    delete (Image*) env->GetLongField(thiz, field);
    env->SetLongField(thiz, field, 0);
}

extern "C" JNIEXPORT jobject JNICALL
Java_com_cylerex_translate_ocr_CvPhotoAnalyzer_nativeCompressBitmap(JNIEnv* env, jclass, jobject bitmap) {
    jclass bmpCls = env->GetObjectClass(bitmap);
    return env->CallObjectMethod(bitmap,
        env->GetMethodID(bmpCls, "copy", "(Landroid/graphics/Bitmap$Config;Z)Landroid/graphics/Bitmap;"),
        bitmapConfig(env, "RGB_565"), JNI_FALSE);
}
