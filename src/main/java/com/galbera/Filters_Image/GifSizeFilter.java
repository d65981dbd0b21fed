/*
 * Matisse picker filter for GIF, JPEG and PNG items. It rejects an item whose pixel bounds fall
 * below a minimum or above an optional maximum, or whose byte size exceeds a limit. filter reads
 * the bounds through PhotoMetadataUtils and returns a cause with a message to reject the item, or
 * null to accept it.
 */
package com.galbera.Filters_Image;

import android.content.Context;
import android.graphics.Point;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.UncapableCause;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

public class GifSizeFilter extends Filter {
    private int mMinWidth;
    private int mMinHeight;
    private int mMaxSize;
    private int mMaxWidth;
    private int mMaxHeight;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        // Zero maximums select the branch in filter that checks only the minimums and the byte
        // size.
        mMaxWidth = 0;
        mMaxHeight = 0;
        mMaxSize = maxSizeInBytes;
    }

    /**
     * maxHeight comes before maxWidth in this signature, the reverse of the minimum pair.
     */
    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes, int maxHeight, int maxWidth) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        // The double-brace initializer creates an anonymous HashSet subclass holding the three
        // accepted types.
        return new HashSet<MimeType>() {{
            add(MimeType.GIF);
            add(MimeType.JPEG);
            add(MimeType.PNG);
        }};
    }

    @Override
    public UncapableCause filter(Context context, Item item) {
        // Items of other types skip every check and are accepted.
        if (!needFiltering(context, item)) return null;
        Point bound = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        // A max height of 0 means no upper bound on the dimensions
        if (mMaxHeight == 0) {
            if (bound.x < mMinWidth || bound.y < mMinHeight || item.size > mMaxSize) {
                // If the bounds pass, the byte size must be what failed. Example: 5242880 bytes
                // shows 5mb, but integer division rounds down, so limits under 1 MiB show 0mb.
                if (bound.x >= mMinWidth && bound.y >= mMinHeight)
                    return new UncapableCause(1, "Image should be of max size" + (mMaxSize / (1024 * 1024)) + "mb");
                else
                    return new UncapableCause(1, "Image should be at least of min height" + mMinHeight + " min width" + mMinWidth);
            }
            return null;
        } else {
            if (bound.x < mMinWidth || bound.y < mMinHeight || bound.x > mMaxWidth || bound.y > mMaxHeight || item.size > mMaxSize) {
                // The order matters: oversize pixels are reported first, then byte size, then
                // undersize. An image that is both too small and too heavy reports only the
                // minimums.
                if (bound.x >= mMinWidth && bound.y >= mMinHeight && (bound.x > mMaxWidth || bound.y > mMaxHeight))
                    return new UncapableCause(1, "Image should be at most of max height" + mMaxHeight + " max width" + mMaxWidth);
                if (bound.x >= mMinWidth && bound.y >= mMinHeight)
                    return new UncapableCause(1, "Image should be of max size" + (mMaxSize / (1024 * 1024)) + "mb");
                else
                    return new UncapableCause(1, "Image should be at least of min height" + mMinHeight + " min width" + mMinWidth);
            }
            return null;
        }
    }

}
