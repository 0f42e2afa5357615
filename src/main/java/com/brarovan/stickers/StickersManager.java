/*
 * Builds a fixed catalogue of sticker groups bundled as app assets. Each group maps a zero-based
 * position to an asset URL inside its own folder, using a name prefix and a two-digit, one-based
 * number. One position in each group is marked as its poster image.
 */
package com.brarovan.stickers;

import java.util.ArrayList;

public class StickersManager {

    public ArrayList<StickerItemGroup> mStickerGroups;

    public static final String BASE_ASSET_PATH = "file:///android_asset/";
    public static final String BASE_ASSET_STICKERS_PATH = BASE_ASSET_PATH+"stickers/";


    public class StickerItemGroup{
        private String basePath = "emojis";
        private String baseName = "e";
        public int numberOfStickers = 0;
        private int posterSticker = 0;

        public StickerItemGroup(int numStickers, String _basePath, String _baseName, int _posterSticker){
            numberOfStickers = numStickers;
            baseName = _baseName;
            basePath = _basePath;
            posterSticker = _posterSticker;
        }

        /**
         * Numbers are one-based and zero-padded to two digits; for example, the valentine group
         * with prefix v gives position 0 as .../stickers/valentine/v01.png and position 9 as
         * v10.png.
         */
        public String getUrlForItemAtPosition(int position){

            String itemPath = "";

            if(position < 9){
                itemPath = BASE_ASSET_STICKERS_PATH + basePath +"/"+baseName+"0"+(position+1)+".png";
            }
            else
                itemPath = BASE_ASSET_STICKERS_PATH + basePath +"/"+baseName+(position+1)+".png";

            return itemPath;
        }

        /**
         * posterSticker is a zero-based position, so 5 resolves to file number 06.
         */
        public String getPosterUrl(){
            return getUrlForItemAtPosition(posterSticker);
        }
    }

    public StickersManager(){

        mStickerGroups = new ArrayList<>();

        // The arguments are the sticker count, asset folder, file prefix and zero-based poster
        // position; hearts and hipdogs share the prefix h but live in separate folders.
        mStickerGroups.add(new StickerItemGroup(20, "valentine", "v", 5));

        mStickerGroups.add(new StickerItemGroup(16, "hearts", "h", 11));

        mStickerGroups.add(new StickerItemGroup(12, "others", "o", 0));

        mStickerGroups.add(new StickerItemGroup(12, "hipdogs", "h", 4));

        mStickerGroups.add(new StickerItemGroup(16, "emojis", "e", 3));

        mStickerGroups.add(new StickerItemGroup(20, "funny", "f", 2));


    }

}
