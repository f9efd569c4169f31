/*
 * Plain data holder for one collected image. MDbaiduOCRCollect fills it field by field from an SDK
 * ImageInfo and serializes it for the page. reCollection reads it back from the request to rebuild
 * the image to retry.
 */
package com.pelronor.hybird.module.mdbaiduOCRCollect;

public class ImageInfoParams {
            /**
             * 图片的类型信息
             */
            public String type;
            /**
             * 百度图片分类概率
             */
            public double probability;
            /**
             * 图片的检测结果类型
             */
            public String assertType;
            /**
             *    图片质量分数
             */
            public double cleanScore;
            /**
             * 原始相册图片路径
             */
            public String srcAlbumPath;
            /**
             * 原始相册图片Base64
             */

            public String srcAlbumBase64;
            /**
             * 裁剪得到的图片路径
             */
            public String cropBitmapPath;
            /**
             * 裁剪得到的图片Base64
             */
            public String  cropBitmapBase64;
}
