package com.cylerex.translate.ocr.result;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * The OCR service's answer, read by Gson from its JSON: a status code, a message and the blocks.
 */
@Keep
public class VisionRecognizeResult implements Parcelable {
    private final int code;
    private final String msg;
    private final List<Block> blocks;
    /**
     * Starts true; only setSuccess clears it, and the parcel carries it.
     */
    private boolean success = true;
    // Kept only in memory: a failure's cause is not sent across processes.
    private transient Throwable throwable;

    // Gson uses this constructor, so the field defaults above apply to every parsed result.
    private VisionRecognizeResult() {
        // A parsed result keeps these values for any field missing from the JSON: code 0, empty
        // message, no blocks.
        this(0, "", new ArrayList<>());
    }

    public VisionRecognizeResult(int code, String msg, List<Block> blocks) {
        this.code = code;
        this.msg = msg;
        this.blocks = blocks;
    }

    protected VisionRecognizeResult(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        blocks = in.createTypedArrayList(Block.CREATOR);
        // Read in the order writeToParcel writes: code, message, blocks, success.
        success = in.readInt() != 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Throwable getThrows() {
        return throwable;
    }

    public void setThrows(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
        // Keep this order in step with the Parcel constructor; the throwable is not written, so a
        // read copy's getThrows is null.
        dest.writeTypedList(blocks);
        dest.writeInt(success ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<VisionRecognizeResult> CREATOR = new Creator<VisionRecognizeResult>() {
        @Override
        public VisionRecognizeResult createFromParcel(Parcel in) {
            return new VisionRecognizeResult(in);
        }

        @Override
        public VisionRecognizeResult[] newArray(int size) {
            return new VisionRecognizeResult[size];
        }
    };
}
