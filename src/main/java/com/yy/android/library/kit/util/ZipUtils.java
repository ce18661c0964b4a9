package com.yy.android.library.kit.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * zip解压缩
     * @param file   File zip文件
     * @param decompressDir    File 解压路径
     */
    public static void unzip(File file , File decompressDir ){
        ZipFile zf = null ;
        OutputStream os = null;
        InputStream is = null;
        try {
            String strPath = decompressDir.getPath() ;

            if( !decompressDir.exists() ){
                decompressDir.mkdirs();
            }
            zf = new ZipFile( file );
            // The trailing separator keeps a sibling such as "/data/outdir2" from passing the
            // prefix check for "/data/outdir".
            String canonicalDir = decompressDir.getCanonicalPath() + File.separator;
            for(Enumeration entries = zf.entries(); entries.hasMoreElements();){
                ZipEntry entry = ((ZipEntry)entries.nextElement());
                String zipEntryName = entry.getName();
                is = zf.getInputStream(entry);
                String outPath = (strPath+"/"+zipEntryName).replace("\\*", "/");

                //跳过解压后会落在解压路径之外的条目
                if( !new File(outPath).getCanonicalPath().startsWith(canonicalDir) ){
                    is.close();
                    continue;
                }

                //判断路径是否存在,不存在则创建文件路径
                File outFile = new File(outPath.substring(0, outPath.lastIndexOf('/')));
                if(!outFile.exists()){
                    outFile.mkdirs();
                }

                //判断文件全路径是否为文件夹,如果是则上面已经创建,不需要解压
                if( new File(outPath).isDirectory() ){
                    continue;
                }

                //写出文件内容
                os = new FileOutputStream( outPath );
                byte[] bytes = new byte[ 4096 ];
                int readLen ;
                // read returns -1 at end of stream, which ends the loop.
                while( (readLen = is.read( bytes )) >= 0 ){
                    os.write(bytes, 0, readLen);
                }
                is.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally{
            try {
                if( zf!= null ){
                    zf.close();
                }
                if( is!= null ){
                    is.close();
                }
                if( os!= null ){
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
