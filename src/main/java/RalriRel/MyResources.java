/*
 * Loads a set of bundled resource files into memory. Read first parses a header resource that
 * holds a file count, then a name and a byte size for each file, each on its own CR LF line. It
 * then fills one array per file from the resource of that name, and getFile looks the data up by
 * name. Read must run before getFile.
 */
package RalriRel;

import java.io.InputStream;

import javax.microedition.io.Connector;

class MyResources {
    public int m_nNumberFiles;
    public String[] m_strFileNames;
    public int[] m_nFileSizes;
    private byte[][] m_FileData;

    public MyResources() {
    }

    public void dispose() {
        for (int i = 0; i < this.m_nNumberFiles; i++) {
            this.m_FileData[i] = null;
        }
        this.m_FileData = null;
        this.m_nFileSizes = null;
        this.m_strFileNames = null;
    }

    /**
     * Adds one decimal digit per byte until it meets CR, then skips the LF: "12\r\n" gives 1*10+2
     * = 12.
     */
    private int readInt(InputStream is) throws Exception {
        int val = 0;
        int b;
        do {
            b = is.read();
            if (b != 13) val = val * 10 + b - 48;
        } while (b != 13);
        is.read();
        return val;
    }

    /**
     * Same line format as readInt, but keeps the raw characters.
     */
    private String readStr(InputStream is) throws Exception {
        String s = "";
        int b;
        do {
            b = is.read();
            if (b != 13) s += (char) b;
        } while (b != 13);
        is.read();
        return s;
    }

    public void Read(String header, String bin) {
        // Any exception is swallowed, so a failure part way leaves the remaining arrays unfilled.
        try {
            InputStream IS = Connector.openInputStream("resource:RalriRel\\res\\" + header);
            m_nNumberFiles = readInt(IS);
            m_strFileNames = new String[m_nNumberFiles];
            m_nFileSizes = new int[m_nNumberFiles];
            m_FileData = new byte[m_nNumberFiles][];
            for (int i = 0; i < m_nNumberFiles; i++) {
                m_strFileNames[i] = readStr(IS);
                m_nFileSizes[i] = readInt(IS);
                m_FileData[i] = new byte[m_nFileSizes[i]];
            }
            IS.close();
            for (int i = 0; i < m_nNumberFiles; i++) {
                IS = Connector.openInputStream("resource:RalriRel\\res\\" + m_strFileNames[i]);
                // Calls read repeatedly until the array is full or read returns no more bytes.
                for (int n = 0, r; n < m_nFileSizes[i] && (r = IS.read(m_FileData[i], n, m_nFileSizes[i] - n)) > 0; n += r);
                IS.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scans in order and returns the first matching name, or null if none matches.
     */
    public byte[] getFile(String name) {
        for (int i = 0; i < m_nNumberFiles; i++) {
            if (name.equals(m_strFileNames[i])) return m_FileData[i];
        }
        return null;
    }
}
