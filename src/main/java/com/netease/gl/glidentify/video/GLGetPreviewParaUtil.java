/*
 * Chooses camera preview and stream sizes and a video bit rate for recording. A static initializer
 * caps SUPPORT_HEIGHT and SUPPORT_WIDTH using the device's "video/avc" encoders. getPreviewSize
 * keeps portrait sizes with both sides at least 720, sorts them, and picks the largest one inside
 * a quality band; if nothing fits, it lowers the band's floor to zero. getStreamSizeApproachScreen
 * instead picks the size whose aspect ratio is closest to the screen's, within the encoder caps.
 * getVideoBitRate scales the bit rate with the pixel count of a size.
 */
package com.netease.gl.glidentify.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.netease.gl.glidentify.utils.ScreenUtil;
import com.netease.gl.glidentify.video.cameraview.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GLGetPreviewParaUtil {
    /**
     * Bands are width x height in portrait order. The zero size is the lower bound of the LOW band
     * and of the fallback search.
     */
    private static GetPreviewSize mZeroQualitySize = new GetPreviewSize(0, 0);
    private static GetPreviewSize mLowQualitySize = new GetPreviewSize(480, 640);
    private static GetPreviewSize mMediumQualitySize = new GetPreviewSize(540, 960);
    private static GetPreviewSize mHighQualitySize = new GetPreviewSize(720, 1280);
    public static int NORMAL_VIDEOBITRATE = 4608000;//576*1000*8;
    /**
     * The static block can only lower these, never raise them; getStreamSizeApproachScreen uses
     * them as the largest allowed long and short sides.
     */
    public static int SUPPORT_HEIGHT = 1920;
    public static int SUPPORT_WIDTH = 1080;
    static {
        int codeekCount = MediaCodecList.getCodecCount();
        if(codeekCount > 0){
            for(int i = 0;i < codeekCount;i ++){
                MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
                if(mediaCodecInfo != null && mediaCodecInfo.isEncoder()){
                    String [] types = mediaCodecInfo.getSupportedTypes();
                    if(types != null && types.length != 0){
                        for (int j = 0; j < types.length; j++) {
                            if(types[j] != null && types[j].equals("video/avc")){
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType("video/avc");
                                    if(codecCapabilities != null && codecCapabilities.getVideoCapabilities() != null
                                            && codecCapabilities.getVideoCapabilities().getSupportedWidths() != null
                                            && codecCapabilities.getVideoCapabilities().getSupportedHeights() != null){

                                        int width = codecCapabilities.getVideoCapabilities().getSupportedWidths().getUpper();
                                        int height = codecCapabilities.getVideoCapabilities().getSupportedHeights().getUpper();
                                        int sHeight = Math.max(width, height);
                                        int sWidth = Math.min(width, height);
                                        if(sHeight < SUPPORT_HEIGHT) SUPPORT_HEIGHT = sHeight;
                                        if(sWidth < SUPPORT_WIDTH) SUPPORT_WIDTH = sWidth;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    private static class GetPreviewSize {
        public int mWidth;
        public int mHeight;

        public GetPreviewSize(int width, int height) {
            this.mWidth = width;
            this.mHeight = height;
        }
    }

    /**
     * Returns null for a null or empty list, or when no portrait size of at least 720x720 exists.
     * Example with HIGH and sorted sizes [720x720, 720x960, 720x1280, 1080x1920]: the first pass
     * stops at once, because 720x720's height is below 960. The fallback from 0x0 then climbs to
     * 720x1280 and stops at 1080x1920.
     */
    public static Size getPreviewSize(GLVideoQuality glVideoQuality, List<Size> sizes) {

        if (sizes == null || sizes.size() == 0) {
            return null;
        }

        List<Size> previewSizes = getHeightMoreThanWidthAndRemoveSmall(sizes);


        if (previewSizes == null || previewSizes.size() == 0) {
            return null;
        }

        try {
            // Sorts ascending by width, then by height. getBetweenSize relies on this order
            // because it stops at the first size outside the band.
            Collections.sort(previewSizes, new Comparator<Size>() {
                @Override
                public int compare(Size o1, Size o2) {
                    try {
                        int result = o1.getWidth() - o2.getWidth();
                        if (result == 0) {
                            result = o1.getHeight() - o2.getHeight();
                        }
                        return result;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        GetPreviewSize minGetPreviewSize = null;
        GetPreviewSize maxGetPreviewSize = null;


        if (glVideoQuality == GLVideoQuality.LOW) {

            minGetPreviewSize = mZeroQualitySize;
            maxGetPreviewSize = mLowQualitySize;

        } else if (glVideoQuality == GLVideoQuality.MEDIUM) {

            minGetPreviewSize = mLowQualitySize;
            maxGetPreviewSize = mMediumQualitySize;

        } else if (glVideoQuality == GLVideoQuality.HIGH) {

            minGetPreviewSize = mMediumQualitySize;
            maxGetPreviewSize = mHighQualitySize;
        } else {
            minGetPreviewSize = mMediumQualitySize;
            maxGetPreviewSize = mHighQualitySize;
        }


        Size size = getBetweenSize(minGetPreviewSize, maxGetPreviewSize, previewSizes);

        // The retry keeps the upper bound but drops the lower one, so a list whose smallest entry
        // is below the band still yields a size.
        if (size == null) {
            size = getBetweenSize(mZeroQualitySize, maxGetPreviewSize, previewSizes);
        }

        return size;
    }

    /**
     * Walks the sorted list from the start and keeps the last size within [min, max], stopping at
     * the first size outside the range. Example: [720x1280, 1080x1920] with HIGH (540x960 to
     * 720x1280) gives 720x1280. If the first entry is out of range, the result is null.
     */
    private static Size getBetweenSize(GetPreviewSize minSize, GetPreviewSize maxSize, List<Size> sizes) {

        if (sizes == null || minSize == null || maxSize == null) {
            return null;
        }

        Size size = null;

        for (int i = 0; i < sizes.size(); i++) {

            Size tmpSize = sizes.get(i);

            // True only when the band collapses to a single size and this entry equals it; that
            // entry is returned at once.
            if (isAllSizeSame(minSize, maxSize, tmpSize)) {
                return tmpSize;
            }

            boolean isRightMin = isSizeBiggerOrSmaller(minSize, tmpSize, true);
            boolean isRightMax = isSizeBiggerOrSmaller(maxSize, tmpSize, false);

            if (isRightMin&&isRightMax) {
                size = tmpSize;
            } else {
                break;
            }
        }

        return size;
    }

    private static boolean isAllSizeSame(GetPreviewSize minSize, GetPreviewSize maxSize, Size tmpSize) {

        if (minSize == null || maxSize == null || tmpSize == null) {
            return false;
        }

        if (minSize.mWidth == maxSize.mWidth
                && minSize.mHeight == maxSize.mHeight
                && maxSize.mWidth == tmpSize.getWidth()
                && maxSize.mHeight == tmpSize.getHeight()) {

            return true;
        } else {
            return false;
        }

    }


    /**
     * Compares both sides inclusively. With isBigger, the size must be at least the bound in width
     * and height; without it, at most the bound.
     */
    private static boolean isSizeBiggerOrSmaller(GetPreviewSize getPreviewSize, Size size, boolean isBigger) {

        if (getPreviewSize == null || size == null) {
            return false;
        }

        if (isBigger) {
            return size.getWidth() >= getPreviewSize.mWidth && size.getHeight() >= getPreviewSize.mHeight;
        } else {
            return size.getWidth() <= getPreviewSize.mWidth && size.getHeight() <= getPreviewSize.mHeight;
        }
    }

    /**
     * 高小于宽的删除，720以下的删除
     */
    private static List<Size> getHeightMoreThanWidthAndRemoveSmall(List<Size> sizes) {

        if (sizes == null) {
            return sizes;
        }

        List<Size> list = new ArrayList<>();

        for (int i = 0; i < sizes.size(); i++) {
            Size size = sizes.get(i);

            if (size.getWidth() <= size.getHeight()) {

                if (size.getWidth() >= 720 && size.getHeight() >= 720) {
                    list.add(size);
                }
            }
        }

        return list;

    }

    private static List<Size> getWidthMoreThanHeight(List<Size> sizes) {
        if (sizes == null) {
            return sizes;
        }

        List<Size> list = new ArrayList<>();

        for (int i = 0; i < sizes.size(); i++) {
            Size size = sizes.get(i);

            if (size.getWidth() >= size.getHeight()) {
                list.add(size);
            }
        }

        return list;

    }

    /*
    * 取相机支持的分辨率中横竖屏比例差距最小的那一个
    * */
    public static Size getStreamSizeApproachScreen(List<Size> sizeList) {

        if (sizeList == null || sizeList.size() == 0) {
            return null;
        }

        List<Size> previewSizes = getHeightMoreThanWidthAndRemoveSmall(sizeList);

        if (previewSizes == null || previewSizes.size() == 0) {
            return null;
        }

        Size size = null;

        try {

            // Long screen side over the short one; for example, 2340x1080 gives about 2.167.
            float screenRadio = (float) ScreenUtil.screenMax / (float) ScreenUtil.screenMin;

            List<Float> gapList = new ArrayList<>();

            HashMap<Float, Size> gapMap = new HashMap<>();

            for (int i = 0; i < previewSizes.size(); i++) {

                Size tmpSize = previewSizes.get(i);

                float height = tmpSize.getHeight();
                float width = tmpSize.getWidth();

                // Sizes larger than the encoder caps from the static block are skipped.
                if (height > SUPPORT_HEIGHT) {
                    continue;
                }

                if (width > SUPPORT_WIDTH) {
                    continue;
                }

                float tmpH = height;
                float tmpW = width;

                if (height < width) {
                    height = tmpW;
                    width = tmpH;
                }

                // Example on that 2.167 screen: 720x1280 and 1080x1920 both have a ratio of 1.778,
                // so both gaps are about 0.389.
                float gap = Math.abs((height / width) - screenRadio);


                // The map is keyed by gap, so sizes with the same gap overwrite each other, and
                // the later one in list order is returned.
                gapMap.put(gap, tmpSize);
                gapList.add(gap);
            }

            // If every size was skipped, the list is empty and Collections.min throws
            // NoSuchElementException; the catch turns that into a null result.
            float min = (float) Collections.min(gapList);

            size = gapMap.get(min);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    public static int getVideoBitRate(Size size) {
        if (size == null) {
            return NORMAL_VIDEOBITRATE;
        }
        // Integer math equal to pixels x 4.5: 720x1280 gives 921600 x 6 x 15 / 20 = 4147200, and
        // 1080x1920 gives 9331200. Multiplying before dividing leaves truncation to the last step.
        return (size.getHeight() * size.getWidth()) * 6 * 15 / 20;
    }

}
