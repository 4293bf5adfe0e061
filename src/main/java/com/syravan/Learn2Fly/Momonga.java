/*
 * Parses a packed binary sprite description from a byte array and draws it. The description holds
 * modules (source rectangles in an image), frames (placed lists of modules or nested frames),
 * animations (steps that pick a frame with ticks, offsets and flags) and module remapping rows.
 * loadAnims must run before any getter or paint call, and loadImage must run before painting,
 * since paintModule draws from that image. Painting runs paintAnimFrame, then paintFrame
 * (recursing into nested frames), then paintModule, with flip bits 1 and 2 combined by XOR at each
 * level. computeFrameWH writes its bounding box into static fields shared by every instance.
 */
package com.syravan.Learn2Fly;

class Momonga {
    /**
     * Read as an unsigned byte unless flag bit 4 is set, in which case it is 16-bit.
     */
    short m_nModules;

    /**
     * Row of m_pAryModuleMappings used by paintModule; the default 0 selects the identity row
     * built by loadAnims, and valid rows are 0..m_nMappings.
     */
    short m_nCurrentMapping;
    /**
     * Passed to the image before every module draw, so a change through setPalette shows on the
     * next paint.
     */
    int m_nCurrentPal;

    // Bit flags read from the anim data; they select 8- or 16-bit fields
    // and which optional sections are present.
    short m_nFlags;

    short m_nAnimations;
    short m_nFrames;
    short m_nMappings;

    /**
     * Source rectangle of each module inside the image, indexed by module id after mapping.
     */
    short m_pAryModuleX[];
    short m_pAryModuleY[];
    short m_pAryModuleW[];
    short m_pAryModuleH[];

    /**
     * Filled only when flag bit 128 is set; otherwise they stay 0, and the mirrored paint maths
     * and the bit-2 half-height shift then use 0.
     */
    short m_pAryFrameW[];
    short m_pAryFrameH[];

    /**
     * Only one array of each byte/short pair is allocated, chosen by flag bit 4096 for X and 8192
     * for Y; read through getFramePosX and getFramePosY.
     */
    short m_pAryFrameX[];
    byte m_pbAryFrameX[];
    short m_pAryFrameY[];
    byte m_pbAryFrameY[];

    /**
     * Each entry is a module id, unless the matching byte in m_pAryFrameModuleFlags has bit 4 set,
     * in which case it is a frame id drawn recursively.
     */
    short m_pAryFrameModuleIndex[][];

    /**
     * Byte or short form chosen by flag bit 16384 for X and 32768 for Y; read through
     * getFrameModuleX and getFrameModuleY.
     */
    short m_pAryFrameModuleX[][];
    byte m_pbAryFrameModuleX[][];
    short m_pAryFrameModuleY[][];
    byte m_pbAryFrameModuleY[][];
    /**
     * Flag bytes for each placement; they stay all zero (no flip, not nested) when flag bit 64 is
     * clear.
     */
    byte m_pAryFrameModuleFlags[][];

    /**
     * Number of placements in each frame, 0..255, since it is read as one unsigned byte.
     */
    short m_pAryFrameModulesCount[];

    // Anims
    short m_pAryAnimFrames[];
    /**
     * All animation tables are indexed [animation][step], with step below
     * m_pAryAnimFrames[animation].
     */
    short m_pAryAnimFrameIndex[][];
    short m_pAryAnimFrameOffsetX[][];
    short m_pAryAnimFrameOffsetY[][];
    /**
     * A stored 255 is turned into 0 when loaded.
     */
    short m_pAryAnimFrameTicks[][];
    /**
     * XORed into the paint flags by paintAnimFrame.
     */
    byte m_pAryAnimFrameFlags[][];
    /**
     * Row 0 is the identity mapping; rows 1..m_nMappings come from the data.
     */
    short m_pAryModuleMappings[][];

    // Data
    ImageExt m_pImage;

    /**
     * m_pAryModuleMappings is left alone here; loadAnims replaces it at the end of parsing.
     */
    void cleanUpAnims() {
        m_pAryModuleX = null;
        m_pAryModuleY = null;
        m_pAryModuleW = null;
        m_pAryModuleH = null;
        m_pAryFrameW = null;
        m_pAryFrameH = null;
        m_pAryFrameX = null;
        m_pbAryFrameX = null;
        m_pAryFrameY = null;
        m_pbAryFrameY = null;
        m_pAryFrameModuleIndex = null;
        m_pAryFrameModuleX = null;
        m_pbAryFrameModuleX = null;
        m_pAryFrameModuleY = null;
        m_pbAryFrameModuleY = null;
        m_pAryFrameModuleFlags = null;

        m_pAryAnimFrames = null;
        m_pAryAnimFrameIndex = null;
        m_pAryAnimFrameOffsetX = null;
        m_pAryAnimFrameOffsetY = null;
        m_pAryAnimFrameTicks = null;
        m_pAryAnimFrameFlags = null;

        m_pAryFrameModulesCount = null;
    }

    void cleanUpImage() {
        m_pImage = null;
    }

    /**
     * Reads the sections in a fixed order from offset, moving Pos forward only, so every field
     * must be present exactly as the flags describe or all later fields shift.
     */
    void loadAnims(byte[] Src, int offset) {
        cleanUpAnims();
        short i;
        int Pos = offset;
        // Read flags
        m_nFlags = GameLoop.readINT16(Src, Pos);
        Pos += 2;
        if ((m_nFlags & 4) == 0) {
            m_nModules = GameLoop.readUINT8(Src, Pos++);
        } else {
            m_nModules = GameLoop.readINT16(Src, Pos);
            Pos += 2;
        }
        m_pAryModuleX = new short[m_nModules];
        m_pAryModuleY = new short[m_nModules];
        m_pAryModuleW = new short[m_nModules];
        m_pAryModuleH = new short[m_nModules];
        // The module table is stored as columns, all X then all Y, W and H, each with its own
        // width bit (1, 2, 256, 512); with those bits clear, 3 modules take 12 bytes.
        for (i = 0; i < m_nModules; i++) {
            if ((m_nFlags & 1) == 0) {
                m_pAryModuleX[i] = GameLoop.readUINT8(Src, Pos++);
            } else {
                m_pAryModuleX[i] = GameLoop.readINT16(Src, Pos);
                Pos += 2;
            }
        }
        for (i = 0; i < m_nModules; i++) {
            if ((m_nFlags & 2) == 0) {
                m_pAryModuleY[i] = GameLoop.readUINT8(Src, Pos++);
            } else {
                m_pAryModuleY[i] = GameLoop.readINT16(Src, Pos);
                Pos += 2;
            }
        }
        for (i = 0; i < m_nModules; i++) {
            if ((m_nFlags & 256) == 0) {
                m_pAryModuleW[i] = GameLoop.readUINT8(Src, Pos++);
            } else {
                m_pAryModuleW[i] = GameLoop.readINT16(Src, Pos);
                Pos += 2;
            }
        }
        for (i = 0; i < m_nModules; i++) {
            if ((m_nFlags & 512) == 0) {
                m_pAryModuleH[i] = GameLoop.readUINT8(Src, Pos++);
            } else {
                m_pAryModuleH[i] = GameLoop.readINT16(Src, Pos);
                Pos += 2;
            }
        }
        // Flag bit 8 widens both the frame count and, later, the animation frame indices.
        if ((m_nFlags & 8) == 0) {
            m_nFrames = GameLoop.readUINT8(Src, Pos++);
        } else {
            m_nFrames = GameLoop.readINT16(Src, Pos);
            Pos += 2;
        }
        if ((m_nFlags & 4096) == 0) {
            m_pbAryFrameX = new byte[m_nFrames];
        } else {
            m_pAryFrameX = new short[m_nFrames];
        }
        if ((m_nFlags & 8192) == 0) {
            m_pbAryFrameY = new byte[m_nFrames];
        } else {
            m_pAryFrameY = new short[m_nFrames];
        }
        m_pAryFrameW = new short[m_nFrames];
        m_pAryFrameH = new short[m_nFrames];
        m_pAryFrameModulesCount = new short[m_nFrames];
        m_pAryFrameModuleIndex = new short[m_nFrames][];
        m_pAryFrameModuleFlags = new byte[m_nFrames][];
        if ((m_nFlags & 16384) == 0) {
            m_pbAryFrameModuleX = new byte[m_nFrames][];
        } else {
            m_pAryFrameModuleX = new short[m_nFrames][];
        }
        if ((m_nFlags & 32768) == 0) {
            m_pbAryFrameModuleY = new byte[m_nFrames][];
        } else {
            m_pAryFrameModuleY = new short[m_nFrames][];
        }
        // When bit 128 is clear no bytes are consumed here.
        if ((m_nFlags & 128) != 0) // Frame WH
        {
            for (i = 0; i < m_nFrames; i++) {
                if ((m_nFlags & 1024) == 0) {
                    m_pAryFrameW[i] = GameLoop.readUINT8(Src, Pos++);
                } else {
                    m_pAryFrameW[i] = GameLoop.readINT16(Src, Pos);
                    Pos += 2;
                }
            }
            for (i = 0; i < m_nFrames; i++) {
                if ((m_nFlags & 2048) == 0) {
                    m_pAryFrameH[i] = GameLoop.readUINT8(Src, Pos++);
                } else {
                    m_pAryFrameH[i] = GameLoop.readINT16(Src, Pos);
                    Pos += 2;
                }
            }
        }

        // The byte form is read straight from Src as a signed byte, so anchors from -128 to 127
        // are kept.
        for (i = 0; i < m_nFrames; i++) {
            if ((m_nFlags & 4096) == 0) // Frame X
            {
                m_pbAryFrameX[i] = Src[Pos++];
            } else {
                m_pAryFrameX[i] = GameLoop.readINT16(Src, Pos);
                Pos += 2;
            }
        }
        for (i = 0; i < m_nFrames; i++) {
            if ((m_nFlags & 8192) == 0) // Frame Y
            {
                m_pbAryFrameY[i] = Src[Pos++];
            } else {
                m_pAryFrameY[i] = GameLoop.readINT16(Src, Pos);
                Pos += 2;
            }
        }
        short j;
        // Every frame's placement count is read before any placement data, because each later
        // section walks all frames in turn; counts 2 and 3 make every later per-placement section
        // hold 5 entries.
        for (i = 0; i < m_nFrames; i++) {
            // Modules for frames
            m_pAryFrameModulesCount[i] = GameLoop.readUINT8(Src, Pos++);
            m_pAryFrameModuleIndex[i] = new short[m_pAryFrameModulesCount[i]];
            if ((m_nFlags & 16384) == 0) {
                m_pbAryFrameModuleX[i] = new byte[m_pAryFrameModulesCount[i]];
            } else {
                m_pAryFrameModuleX[i] = new short[m_pAryFrameModulesCount[i]];
            }
            if ((m_nFlags & 32768) == 0) {
                m_pbAryFrameModuleY[i] = new byte[m_pAryFrameModulesCount[i]];
            } else {
                m_pAryFrameModuleY[i] = new short[m_pAryFrameModulesCount[i]];
            }
            m_pAryFrameModuleFlags[i] = new byte[m_pAryFrameModulesCount[i]];
        }
        // The placement flag bytes are present only under bit 64.
        if ((m_nFlags & 64) != 0) {
            for (i = 0; i < m_nFrames; i++) {
                for (j = 0; j < m_pAryFrameModulesCount[i]; j++) {
                    m_pAryFrameModuleFlags[i][j] = Src[Pos++];
                }
            }
        }
        for (i = 0; i < m_nFrames; i++) {
            for (j = 0; j < m_pAryFrameModulesCount[i]; j++) {
                // Placement indices are always 16-bit, whatever the flags.
                m_pAryFrameModuleIndex[i][j] = GameLoop.readINT16(Src,
                        Pos);
                Pos += 2;
            }
        }
        for (i = 0; i < m_nFrames; i++) {
            for (j = 0; j < m_pAryFrameModulesCount[i]; j++) {
                if ((m_nFlags & 16384) == 0) {
                    // The value is read unsigned and then cast, so 200 is stored as -56; both
                    // forms end up signed.
                    m_pbAryFrameModuleX[i][j] = (byte) GameLoop.readUINT8(Src, Pos++);
                } else {
                    m_pAryFrameModuleX[i][j] = GameLoop.readINT16(Src, Pos);
                    Pos += 2;
                }
            }
        }
        for (i = 0; i < m_nFrames; i++) {
            for (j = 0; j < m_pAryFrameModulesCount[i]; j++) {
                if ((m_nFlags & 32768) == 0) {
                    m_pbAryFrameModuleY[i][j] = (byte) GameLoop.readUINT8(Src, Pos++);
                } else {
                    m_pAryFrameModuleY[i][j] = GameLoop.readINT16(Src, Pos);
                    Pos += 2;
                }
            }
        }

        // Read anims
        m_nAnimations = GameLoop.readUINT8(Src, Pos++);
        m_pAryAnimFrames = new short[m_nAnimations];
        m_pAryAnimFrameIndex = new short[m_nAnimations][];
        m_pAryAnimFrameOffsetX = new short[m_nAnimations][];
        m_pAryAnimFrameOffsetY = new short[m_nAnimations][];
        m_pAryAnimFrameTicks = new short[m_nAnimations][];
        m_pAryAnimFrameFlags = new byte[m_nAnimations][];
        for (i = 0; i < m_nAnimations; i++) {
            m_pAryAnimFrames[i] = GameLoop.readUINT8(Src, Pos++); // Frames
                                                            // count
            m_pAryAnimFrameOffsetX[i] = new short[m_pAryAnimFrames[i]];
            m_pAryAnimFrameOffsetY[i] = new short[m_pAryAnimFrames[i]];
            m_pAryAnimFrameTicks[i] = new short[m_pAryAnimFrames[i]];
            m_pAryAnimFrameFlags[i] = new byte[m_pAryAnimFrames[i]];
            m_pAryAnimFrameIndex[i] = new short[m_pAryAnimFrames[i]];
        }
        for (i = 0; i < m_nAnimations; i++) {
            for (j = 0; j < m_pAryAnimFrames[i]; j++) {
                // Shares bit 8 with the frame count, so indices have the same width as frame
                // numbers.
                if ((m_nFlags & 8) == 0) {
                    m_pAryAnimFrameIndex[i][j] = GameLoop.readUINT8(Src, Pos++);
                } else {
                    m_pAryAnimFrameIndex[i][j] = GameLoop.readINT16(Src, Pos);
                    Pos += 2;
                }
            }
        }

        for (i = 0; i < m_nAnimations; i++) {
            for (j = 0; j < m_pAryAnimFrames[i]; j++) {
                m_pAryAnimFrameTicks[i][j] = GameLoop.readUINT8(Src, Pos++);
                // getAnimTicks therefore adds nothing for such a step.
                if (m_pAryAnimFrameTicks[i][j] == 255) {
                    m_pAryAnimFrameTicks[i][j] = 0;
                }
            }
        }
        // Offsets reuse the frame X/Y width bits 4096 and 8192, and the byte form is signed; with
        // bit 32 clear every offset stays 0.
        if ((m_nFlags & 32) != 0) // Anims offset
        {
            for (i = 0; i < m_nAnimations; i++) {
                for (j = 0; j < m_pAryAnimFrames[i]; j++) {
                    if ((m_nFlags & 4096) == 0) {
                        m_pAryAnimFrameOffsetX[i][j] = Src[Pos];
                        Pos++;
                    } else {
                        m_pAryAnimFrameOffsetX[i][j] = GameLoop.readINT16(Src,
                                Pos);
                        Pos += 2;
                    }
                }
            }
            for (i = 0; i < m_nAnimations; i++) {
                for (j = 0; j < m_pAryAnimFrames[i]; j++) {
                    if ((m_nFlags & 8192) == 0) {
                        m_pAryAnimFrameOffsetY[i][j] = Src[Pos];
                        Pos++;
                    } else {
                        m_pAryAnimFrameOffsetY[i][j] = GameLoop.readINT16(Src,
                                Pos);
                        Pos += 2;
                    }
                }
            }

        }

        // Shares bit 64 with the placement flags, so both sections are present or absent together.
        if ((m_nFlags & 64) != 0) // Anim mirror flags
        {
            for (i = 0; i < m_nAnimations; i++) {
                for (j = 0; j < m_pAryAnimFrames[i]; j++) {
                    if ((m_nFlags & 64) != 0) {
                        m_pAryAnimFrameFlags[i][j] = Src[Pos++];
                    }
                }
            }
        }
        // Module mappings
        m_nMappings = GameLoop.readUINT8(Src, Pos++);
        // One extra row is allocated for the identity row 0, and entries use the module-count
        // width set by bit 4.
        m_pAryModuleMappings = new short[m_nMappings + 1][m_nModules];
        for (i = 0; i < m_nModules; i++) {
            // Fill first mapping
            m_pAryModuleMappings[0][i] = i;
        }
        for (i = 1; i <= m_nMappings; i++) {
            for (j = 0; j < m_nModules; j++) {
                if ((m_nFlags & 4) == 0) {
                    m_pAryModuleMappings[i][j] = GameLoop.readUINT8(Src, Pos++);
                } else {
                    m_pAryModuleMappings[i][j] = GameLoop.readINT16(Src, Pos);
                    Pos += 2;
                }
            }
        }
    }

    /**
     * Replaces any earlier image and leaves parsing of the bytes to ImageExt.loadImage.
     */
    void loadImage(byte[] Src, int offset) {
        cleanUpImage();
        m_pImage = new ImageExt();
        m_pImage.loadImage(Src, offset);
    }

    /**
     * Bounding box written by computeFrameWH; the method only widens it, so the caller must seed
     * these before calling and read them after.
     */
    static int x1, y1, x2, y2;

    /**
     * Widens x1..y2 to cover each plain module of the frame at its placed position; entries with
     * flag bit 4 recurse into the frame they name. A module at X -3 with width 10 makes x1 at most
     * -3 and x2 at least 7.
     */
    void computeFrameWH(int idFrame, boolean bStart) {
        int i;
        short nModuleID;

        int temp = 0;
        for (i = 0; i < m_pAryFrameModulesCount[idFrame]; i++) {
            nModuleID = m_pAryFrameModuleIndex[idFrame][i];
            if ((m_pAryFrameModuleFlags[idFrame][i] & 4) != 0) {
                computeFrameWH(nModuleID, true);
            } else {
                temp = getFrameModuleX(idFrame, i);
                if (temp < Momonga.x1) {
                    Momonga.x1 = temp;
                }
                temp = temp + m_pAryModuleW[nModuleID];
                if (temp > Momonga.x2) {
                    Momonga.x2 = temp;
                }
                temp = getFrameModuleY(idFrame, i);
                if (temp < Momonga.y1) {
                    Momonga.y1 = temp;
                }
                temp = temp + m_pAryModuleH[nModuleID];
                if (temp > Momonga.y2) {
                    Momonga.y2 = temp;
                }
            }
        }
    }

    int getAnimLength(int AnimID) {
        return this.m_pAryAnimFrames[AnimID];
    }

    /**
     * Sums the step ticks; steps of 2, 255 and 3 give 2 + 0 + 3 = 5.
     */
    int getAnimTicks(int AnimID) {
        int Ticks = 0;
        for (int i = 0; i < this.m_pAryAnimFrames[AnimID]; i++) {
            Ticks += this.m_pAryAnimFrameTicks[AnimID][i];
        }
        return Ticks;
    }

    /**
     * Net horizontal shift over the whole animation: offsets 2, -1, 4 give 5.
     */
    int getAnimExtentX(int AnimID) {
        int x = 0;
        for (int i = 0; i < m_pAryAnimFrames[AnimID]; i++) {
            x += m_pAryAnimFrameOffsetX[AnimID][i];
        }
        return x;
    }

    /**
     * Returns the running sum with the largest magnitude, ties going to the later step; offsets 3,
     * -6 give sums 3 and -3, so the result is -3.
     */
    int getMaxAnimExtentX(int AnimID)
    {
        int x = 0, Result = 0;
        for (int i = 0; i < m_pAryAnimFrames[AnimID]; i++) {
            x += m_pAryAnimFrameOffsetX[AnimID][i];
            if (Math.abs(x) >= Math.abs(Result)) {
                Result = x;
            }
        }
        return Result;
    }

    int getAnimExtentY(int AnimID) {
        int y = 0;
        for (int i = 0; i < m_pAryAnimFrames[AnimID]; i++) {
            y += m_pAryAnimFrameOffsetY[AnimID][i];
        }
        return y;
    }

    /**
     * Gives the horizontal centre of a placed module relative to PosX, measured from the other
     * side of the anchor when Flags bit 1 is set. Unmirrored, PosX 100, frame X 10, module X 4 and
     * width 8 give 100 - 10 + 4 + 4 = 98.
     */
    int getFrameModuleOffsetX(int cIndex, int FrameIndex, int FrameModule,
            int PosX, int Flags) {
        int Offset;
        int fmX = getFrameModuleX(FrameIndex, FrameModule);
        int fmW = m_pAryModuleW[cIndex];
        int mW = m_pAryModuleW[cIndex];
        if ((Flags & 1) != 0) {
            Offset = getFramePosX(FrameIndex) + PosX - fmX - fmW + (mW / 2);
        } else {
            Offset = PosX - getFramePosX(FrameIndex) + fmX + (mW / 2);
        }
        return Offset;
    }

    /**
     * Vertical counterpart that also follows nested frames; PosY 50, frame Y 5, module Y 2 give
     * 47, and getModuleOffsetY with height 6 then returns 50.
     */
    int getFrameModuleOffsetY(int cIndex, int FrameIndex, int FrameModule,
            int PosY, int Flags) {
        int offsetY = getFrameModuleY(FrameIndex, FrameModule);
        offsetY = PosY - getFramePosY(FrameIndex) + offsetY;
        if ((Flags & 2) != 0) {
            offsetY = offsetY - (m_pAryFrameH[FrameIndex] >> 1);
        }
        if ((m_pAryFrameModuleFlags[FrameIndex][FrameModule] & 4) == 0) // Frame Module
                                                                  // is not a
                                                                  // frame
        {
            offsetY = getModuleOffsetY(cIndex, offsetY,
                    (m_pAryFrameModuleFlags[FrameIndex][FrameModule] ^ Flags));
        } else {
            offsetY = getFrameModuleOffsetY(
                    m_pAryFrameModuleIndex[cIndex][0],
                    cIndex,
                    0,
                    offsetY,
                    Flags ^ m_pAryFrameModuleFlags[FrameIndex][FrameModule]);
        }
        return offsetY;
    }

    /**
     * Adds half the module height, plus the full height when bit 2 is set; offsetY 10 with height
     * 6 gives 13, or 19 with bit 2.
     */
    int getModuleOffsetY(int idModule, int offsetY, int Flags) {
        int frmH = m_pAryModuleH[idModule];
        int res = 0;
        if ((Flags & 2) != 0) {
            res = offsetY + frmH;
        } else {
            res = offsetY;
        }
        return (res + frmH / 2);
    }

    /**
     * cIndex is a step within the animation; the step's offset moves the anchor, and XOR means a
     * mirrored step inside a mirrored call is drawn unmirrored.
     */
    void paintAnimFrame(Graphics g, int cAnimIndex, int cIndex, int PosX,
            int PosY, int Flags) {
        paintFrame(
                g,
                m_pAryAnimFrameIndex[cAnimIndex][cIndex],
                PosX + m_pAryAnimFrameOffsetX[cAnimIndex][cIndex],
                PosY + m_pAryAnimFrameOffsetY[cAnimIndex][cIndex],
                Flags ^ m_pAryAnimFrameFlags[cAnimIndex][cIndex]);
    }

    /**
     * Treats PosX and PosY as the frame's anchor point.
     */
    void paintFrame(Graphics g, int cIndex, int PosX, int PosY, int Flags) {
        paintFrame(g, cIndex, PosX, PosY, Flags, true);
    }

    void paintFrame(Graphics g, int cIndex, int PosX, int PosY, int Flags,
            boolean bClearClippingZone) {
        int i;

        // When false, the anchor is added here so that in the unmirrored case the subtraction
        // below cancels it, and PosX and PosY become the top-left corner.
        if (!bClearClippingZone) {
            PosX += getFramePosX(cIndex);
            PosY += getFramePosY(cIndex);
        }
        // Translating from Frame AnchorPoint to X,Y same coords
        int newPosX = 0;
        // Unmirrored, the left edge is PosX minus frame X; mirrored, it is PosX - W + frame X, so
        // with W 20, frame X 5 and PosX 100 the edges are 95 and 85.
        if ((Flags & 1) == 0) {
            newPosX = PosX - getFramePosX(cIndex);
        } else {
            newPosX = PosX - m_pAryFrameW[cIndex] + getFramePosX(cIndex);
        }
        int newPosY;
        if ((Flags & 1) == 0) {
            newPosY = PosY - getFramePosY(cIndex);
        } else {
            newPosY = PosY - getFramePosY(cIndex);
        }

        // Bit 2 raises the frame by half its height, rounded down (7 gives 3).
        if ((Flags & 2) != 0) {
            newPosY = newPosY - (m_pAryFrameH[cIndex] >> 1);
        }

        byte[] pAryFrameIdModuleFlags = this.m_pAryFrameModuleFlags[cIndex];
        short[] pAryFrameIdModuleIndex = this.m_pAryFrameModuleIndex[cIndex];

        // Placements are drawn from last to first, so entry 0 is drawn last.
        int s = m_pAryFrameModulesCount[cIndex] - 1;
        for (i = s; i >= 0; i--) {
            int cModuleID = pAryFrameIdModuleIndex[i];
            int nModuleOffsetXIncrement = 0;
            if ((Flags & 1) == 0) {
                nModuleOffsetXIncrement = newPosX + getFrameModuleX(cIndex, i);
            } else
            {
                // Mirrored, each placement is measured from the right edge, and a module's width
                // is subtracted so its right side lands there: W 20, left 85, module X 2 and width
                // 6 give 97, the mirror of span 2..8 as 12..18. Nested frames skip the subtraction
                // because their own paintFrame call applies the mirror with their width.
                nModuleOffsetXIncrement = m_pAryFrameW[cIndex] + newPosX
                        - getFrameModuleX(cIndex, i);
                if ((pAryFrameIdModuleFlags[i] & 4) == 0) // Frame Module is not
                                                          // a frame
                {
                    nModuleOffsetXIncrement = nModuleOffsetXIncrement
                            - m_pAryModuleW[cModuleID];
                }
            }
            int nModuleOffsetYIncrement = newPosY + getFrameModuleY(cIndex, i);
            // The placement's flags are XORed with the incoming ones, so flips compose level by
            // level.
            if ((pAryFrameIdModuleFlags[i] & 4) == 0) {
                paintModule(g, cModuleID, nModuleOffsetXIncrement,
                        nModuleOffsetYIncrement, Flags
                                ^ pAryFrameIdModuleFlags[i]);
            } else {
                paintFrame(g, cModuleID, nModuleOffsetXIncrement,
                        nModuleOffsetYIncrement, Flags
                                ^ pAryFrameIdModuleFlags[i]);
            }
        }
    }

    public static void setClippingTest(int flags) {
    }

    /**
     * The module id goes through the current mapping row before its rectangle is looked up, so a
     * non-zero row can draw a different image region; only bits 1 and 2 reach drawRegion as flip.
     */
    void paintModule(Graphics g, int cIndex, int PosX, int PosY, int Flags) {
        int m = m_pAryModuleMappings[m_nCurrentMapping][cIndex];
        int x = m_pAryModuleX[m];
        int y = m_pAryModuleY[m];
        int w = m_pAryModuleW[m];
        int h = m_pAryModuleH[m];
        byte flip = 0;
        if ((Flags & 1) != 0) {
            flip |= 1;
        }
        if ((Flags & 2) != 0) {
            flip |= 2;
        }
        m_pImage.setPalette(this.m_nCurrentPal);
        m_pImage.drawRegion(g, x, y, w, h, flip, PosX, PosY, 0);
    }

    /**
     * The byte form is widened with sign, so a stored 0xF0 reads as -16.
     */
    int getFramePosX(int frame) {
        if ((m_nFlags & 4096) == 0) {
            return m_pbAryFrameX[frame];
        } else {
            return m_pAryFrameX[frame];
        }
    }

    int getFramePosY(int frame) {
        if ((m_nFlags & 8192) == 0) {
            return m_pbAryFrameY[frame];
        } else {
            return m_pAryFrameY[frame];
        }
    }

    int getFrameWidth(int frame) {
        return m_pAryFrameW[frame];
    }

    int getFrameHeight(int frame) {
        return m_pAryFrameH[frame];
    }

    int getModuleWidth(int FrameModule) {
        return m_pAryModuleW[FrameModule];
    }

    int getModuleHeight(int FrameModule) {
        return m_pAryModuleH[FrameModule];
    }

    /**
     * Returns the frame anchor, the same value as getFramePosX.
     */
    int getCenterX(int FrameIndex) {
        return getFramePosX(FrameIndex);
    }

    int getCenterY(int FrameIndex) {
        return getFramePosY(FrameIndex);
    }

    /**
     * Width of the frame shown at that step, 0 unless the data set bit 128.
     */
    int getAnimFrameWidth(int AnimID, int AnimIndex) {
        return m_pAryFrameW[m_pAryAnimFrameIndex[AnimID][AnimIndex]];
    }

    int getAnimFrameHeight(int AnimID, int AnimIndex) {
        return m_pAryFrameH[m_pAryAnimFrameIndex[AnimID][AnimIndex]];
    }

    int getAnimFrameIndex(int AnimId, int Index) {
        return this.m_pAryAnimFrameIndex[AnimId][Index];
    }

    int getAnimFrameOffsetX(int AnimId, int Index) {
        return this.m_pAryAnimFrameOffsetX[AnimId][Index];
    }

    int getAnimFrameOffsetY(int AnimId, int Index) {
        return this.m_pAryAnimFrameOffsetY[AnimId][Index];
    }

    /**
     * Hides whether placement X was stored as bytes or shorts.
     */
    int getFrameModuleX(int FrameIndex, int FrameModule) {
        if ((m_nFlags & 16384) == 0) {
            return m_pbAryFrameModuleX[FrameIndex][FrameModule];
        } else {
            return m_pAryFrameModuleX[FrameIndex][FrameModule];
        }
    }

    int getFrameModuleY(int FrameIndex, int FrameModule) {
        if ((m_nFlags & 32768) == 0) {
            return m_pbAryFrameModuleY[FrameIndex][FrameModule];
        } else {
            return m_pAryFrameModuleY[FrameIndex][FrameModule];
        }
    }

    void setPalette(int newPalette) {
        this.m_nCurrentPal = newPalette;
    }
}
