/*
 * Loads a packed image whose first byte holds a palette count (low 4 bits) and a type (bits 0x30).
 * Type 0x00 carries a PNG plus extra palettes; type 0x20 carries ARGB palettes and one index byte
 * per pixel. loadImage parses the bytes into m_aryDatas and the palette arrays, then setPalette
 * builds a palette's Image on first use through loadPalette and makes it current. The draw methods
 * use the current palette, so m_nPalette, which starts at -1, must be set by setPalette first;
 * one-palette images do this inside loadImage.
 */
package com.syravan.Learn2Fly;

import java.io.InputStream;

class ImageExt {
    /**
     * One decoded image per palette, indexed by palette number; entries stay null until
     * loadPalette creates them.
     */
    protected Image[] m_Image;
    protected byte[] m_aryHeader;// 00    Header : palettes | imgType | pngLength | palLength

    protected byte m_nImageType;// 00       imgType

    protected int m_nPalettes;// 00 [palettes bits]

    protected int m_nPNGLength;// 01            bytes 1-4: PNG length, little endian

    protected int m_nPalLength;// 05            bytes 5-6: palette length, little endian

    protected int m_nDataOffset;// 07
    protected int m_nPalette = -1;
    public int m_nWidth;
    public int m_nHeight;

    protected int[][] m_aryIntPalettes;
    protected byte[] m_aryDatas;

    protected int m_nNumColors;
    protected byte[][] m_aryPNGPalettes;

    void loadImage(String strName) {
        // Any failure, including a missing resource, is swallowed and leaves the image unloaded;
        // available() is taken as the resource length.
        try(InputStream is = strName.getClass().getResourceAsStream(strName)) {
            int iLength = is.available();
            byte[] data = new byte[iLength];
            is.read(data, 0, iLength);

            loadImage(data, 0);
        } catch(Exception ex) {
            return;
        }
    }

    void loadImageRGBA(byte[] aryData, int iOffset) {
        // Layout after the header byte: a colour-count byte, then palettes × colours 4-byte
        // entries, then 16-bit little-endian width and height, then one index byte per pixel.
        m_nNumColors = aryData[iOffset] & 0xFF;
        if(m_nNumColors == 0) {
            // if actual is 256, 0 means 256
            m_nNumColors = 256;
        }
        iOffset++;

        // palette is ARGB
        m_aryIntPalettes = new int[m_nPalettes][m_nNumColors];
        for(int iPal = 0; iPal < m_nPalettes; iPal++) {
            for(int i = 0; i < m_nNumColors; i++) {
                // Bytes are assembled little-endian, so the fourth byte of each entry lands in the
                // top 8 bits, the alpha of an ARGB int.
                m_aryIntPalettes[iPal][i] = (aryData[iOffset] & 0xFF) | (aryData[iOffset + 1] & 0xFF) << 8 |
                        (aryData[iOffset + 2] & 0xFF) << 16 | (aryData[iOffset + 3] & 0xFF) << 24;
                iOffset += 4;
            }
        }

        m_nWidth = (aryData[iOffset] & 0xFF) | (aryData[iOffset + 1] & 0xFF) << 8;
        m_nHeight = (aryData[iOffset + 2] & 0xFF) | (aryData[iOffset + 3] & 0xFF) << 8;
        iOffset += 4;

        int iNumDatas = m_nWidth * m_nHeight;

        m_aryDatas = new byte[iNumDatas];

        for(int i = 0; i < iNumDatas; i++) {
            m_aryDatas[i] = aryData[iOffset];
            iOffset++;
        }
    }

    void createImageRGBA(int iPal) {
        int iNumDatas = m_nWidth * m_nHeight;
        int[] aryDatas = new int[iNumDatas];//ARGB data..

        for(int i = 0; i < iNumDatas; i++) {
            // The & 0xFF turns the signed byte into an index 0..255; every index in the data must
            // be below m_nNumColors or the lookup throws.
            aryDatas[i] = m_aryIntPalettes[iPal][m_aryDatas[i] & 0xFF];
        }

        m_Image[iPal] = Image.createRGBImage(aryDatas, m_nWidth, m_nHeight, true);//with alpha

        System.gc();
    }

    void drawRegionRGBA(Graphics g, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        int tTransform = 0;
        // Swaps bits 0 and 1 of the transform and drops all other bits: 1 becomes 2, 2 becomes 1,
        // 3 stays 3.
        if((transform & 1) != 0) {
            tTransform |= 2;
        }
        if((transform & 2) != 0) {
            tTransform |= 1;
        }

        g.drawRegion(m_Image[m_nPalette], x_src, y_src, width, height, tTransform, x_dest, y_dest, anchor);
    }

    void loadImage(byte[] aryData, int iOffset) {
        m_nPalettes = aryData[iOffset] & 0x0F; // 0x0F bits are palette num 0-15

        m_nImageType = (byte)(aryData[iOffset] & 0x30); // 0x30 bits are the image type, 00 is PNG

        if(m_nImageType == 0x20) {
            loadImageRGBA(aryData, iOffset + 1);
        }

        m_Image = new Image[m_nPalettes];

        if(m_nImageType == 0x00) {
            // Bytes 1-4 hold the PNG length and bytes 5-6 the palette length, both little-endian;
            // the PNG starts at byte 7 and is followed by palettes - 1 extra palettes, e.g. 3
            // palettes of 48 bytes add 96 bytes.
            m_nPNGLength = (aryData[iOffset + 1] & 0xFF) | (aryData[iOffset + 2] & 0xFF) << 8 |
                    (aryData[iOffset + 3] & 0xFF) << 16 | (aryData[iOffset + 4] & 0xFF) << 24;
            m_nPalLength = (aryData[iOffset + 5] & 0xFF) | (aryData[iOffset + 6] & 0xFF) << 8;

            // PNG
            iOffset += 7;
            m_aryDatas = new byte[m_nPNGLength];

            int i;
            for(i = 0; i < m_nPNGLength; i++) // copy PNG data to new byte array
            {
                m_aryDatas[i] = aryData[iOffset];
                iOffset++;
            }

            // Reads the low two bytes of the big-endian IHDR width and height fields, so 0x00 0xF0
            // at bytes 18-19 gives a width of 240.
            m_nWidth = (m_aryDatas[18] & 0xFF) << 8 | (m_aryDatas[19] & 0xFF);
            m_nHeight = (m_aryDatas[22] & 0xFF) << 8 | (m_aryDatas[23] & 0xFF);

            if(m_nPalettes > 1) {
                m_aryPNGPalettes = new byte[m_nPalettes][m_nPalLength];

                // base image palettes
                for(i = 0; i < m_nPalLength; i++) {
                    // Palette 0 is the one already inside the PNG; saving it lets loadPalette
                    // restore it after another palette was patched in.
                    m_aryPNGPalettes[0][i] = m_aryDatas[i + 33]; // PNG palette spaces start at 33.
                }

                for(int iPal = 1; iPal < m_nPalettes; iPal++) {
                    for(i = 0; i < m_nPalLength; i++) {
                        m_aryPNGPalettes[iPal][i] = aryData[iOffset];
                        iOffset++;
                    }
                }
            }
        }

        // Single-palette images are decoded at once and their raw data freed, so loadPalette
        // cannot rebuild them later; multi-palette images keep the data until unloadDatas.
        if(m_nPalettes == 1) {
            // create immediate
            setPalette(0);

            unloadDatas();
        }
    }

    void setPalette(int iPal) {
        // An out-of-range palette is ignored and the current one stays selected; an image already
        // created is reused.
        if(iPal < m_nPalettes) {
            if(m_Image[iPal] == null) {
                loadPalette(iPal);
            }

            m_nPalette = iPal;
        }
    }

    void loadPalette(int iPal) {
        if(iPal < m_nPalettes) {
            if(m_nImageType == 0x20) {
                // rgba
                if(m_Image[iPal] == null) {
                    createImageRGBA(iPal);
                }
            } else {
                if(m_nPalettes > 1) {
                    // set new palette
                    for(int i = 0; i < m_nPalLength; i++) {
                        // Patches the chosen palette over the PNG's own palette bytes at offset 33
                        // so createImage decodes the same pixels with new colours; this needs
                        // m_aryDatas still loaded.
                        m_aryDatas[i + 33] = m_aryPNGPalettes[iPal][i];
                    }
                }

                m_Image[iPal] = Image.createImage(m_aryDatas, 0, m_nPNGLength);
            }
        }
    }

    void drawImage(Graphics g, int x, int y, int anchor) {
        g.drawImage(m_Image[m_nPalette], x, y, anchor);
    }

    void drawRegion(Graphics g, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest,
            int anchor) {
        // Skips the draw when the region lies wholly outside the image; otherwise the region is
        // trimmed to the image bounds, e.g. x_src -5 with width 20 becomes x_src 0, width 15.
        if(x_src >= m_nWidth || y_src >= m_nHeight || x_src + width <= 0 || y_src + height <= 0) {
            return;
        }

        if(x_src < 0) {
            // clip at the left edge
            width += x_src;
            x_src = 0;
        }

        if(y_src < 0) {
            // clip at the top edge
            height += y_src;
            y_src = 0;
        }

        if(x_src + width >= m_nWidth) {
            // clip at the right edge
            width = m_nWidth - x_src;
        }

        if(y_src + height >= m_nHeight) {
            // clip at the bottom edge
            height = m_nHeight - y_src;
        }

        if(m_nImageType == 0x20) {
            drawRegionRGBA(g, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
        } else {
            // png
            g.setClip(x_dest, y_dest, width, height);

            if((transform & 1) == 0) {
                g.drawImage(m_Image[m_nPalette], x_dest - x_src, y_dest - y_src, anchor);
            }
        }
    }

    void unloadPalette(int iPal) {
        m_Image[iPal] = null;
    }

    void unloadDatas() {
        m_aryHeader = null;
        m_aryIntPalettes = null;
        m_aryPNGPalettes = null;
        m_aryDatas = null;

        System.gc();
    }

}
