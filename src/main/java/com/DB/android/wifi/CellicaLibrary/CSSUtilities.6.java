package com.DB.android.wifi.CellicaLibrary;
import android.os.Environment;
import com.DB.android.wifi.CellicaDatabase.logHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CSSUtilities {

    
    public static synchronized void zipEncryptDatabase() {
        logHandler.getInstance().appendLogEntry("ZEncryption start " + getTimeString());
        String strLog = "";
        try {
           
            String strDevID = getDeviceID();
            byte[] deviceId = strDevID.getBytes("US-ASCII");
            byte[] seed = SecureRandom.getInstance("").generateSeed(32);
            byte[] pseudoRandomKey = SHA(XOR(SHA(XOR(SHA(deviceId), new byte[] {  })), seed));
            int intStartIndex = SecureRandom.getInstance("").nextInt(15); /* Start index to pick 16 byte key value*/
            strLog += "";
            if (intStartIndex < 0)
            {
                intStartIndex *= -1;
            }
            
            short startIndex = (short) intStartIndex;
            startIndex = (short) SecureRandom.getInstance("").nextInt(15);
            byte[] initParm = SecureRandom.getInstance("").generateSeed(16);
            
            SyncSettings.getInstance().setRandomSalt(ObjectToString(seed));
            SyncSettings.getInstance().setInitialVector(ObjectToString(initParm));
            SyncSettings.getInstance().setStartIndex(startIndex);
            /* Take 16 bytes of the derived key data from the start index */
            byte[] key = new byte[16];
            System.arraycopy(pseudoRandomKey, (int) startIndex, key, 0, 16);
            SecretKey skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(initParm);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
          
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            strLog += "";
            String newFilePath = "";
            File outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator + "__" +
                                    DatabaseHandler.DB_NAME);
            outFile.delete();
            outFile.createNewFile();
            /* Creating a new compressed database file in SD */
            FileOutputStream fos = new FileOutputStream(outFile);
            GZIPOutputStream zos = new GZIPOutputStream(fos);
            /* Release the database instance then only, We can take file handle */
            DatabaseHandler.getInstance().releaseDatabaseInstance();
            /* Opening the file to compress */
            newFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator + DatabaseHandler.DB_NAME;
            File fileFr = new File(newFilePath);
            /* Creating a compressed file from simple database file */
            FileInputStream sourceDB = new FileInputStream(fileFr);
            byte[] buff = new byte[2048];
            int size;
            while ((size = sourceDB.read(buff)) != -1)
            {
                zos.write(buff, 0, size);
            }
            /* Flush, close files */
            zos.flush();
            zos.close();
            fos.close();
            sourceDB.close();
            /* Delete the simple database file */
            fileFr.delete();
            /* Encrypting the compressed file in sdcard */
            strLog += "";
            /*  Open a file handle to encrypt zip database */
            /* And also open the file to save result in db */
            File fileEncrypt = new File(
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator + "_" + DatabaseHandler.DB_NAME);
            fileEncrypt.delete();
            fileEncrypt.createNewFile();
            /* Open a file to store encrypted database */
            FileOutputStream fos1 = new FileOutputStream(fileEncrypt);
            CipherOutputStream cipherOS1 = new CipherOutputStream(fos1, cipher);
            /* Opening the database that contains zip db to do encryption */
            /* Copy byte values from zip db to encrypted file */
            FileInputStream fis1 = new FileInputStream(outFile);
            buff = new byte[2048];
            int read;
            while ((read = fis1.read(buff)) != -1)
            {
                cipherOS1.write(buff, 0, read);
            }
            cipherOS1.close();
            fos1.close();
            fis1.close();
            // delete the compressed file
            outFile.delete();
            /* Step 2:: compress the original db and then encrypt the same */
            strLog += "";
            /* Opening the file to compress */
            newFilePath = DatabaseHandler.DB_PATH + DatabaseHandler.DB_NAME;
            File srcDB = new File(newFilePath);
            sourceDB = new FileInputStream(srcDB);
            newFilePath = DatabaseHandler.DB_PATH + "__" + DatabaseHandler.DB_NAME;
            File newFileZCZDB = new File(newFilePath);
            newFileZCZDB.delete();
            newFileZCZDB.createNewFile();
    
            /* Creating a compressed file from simple database file */
            fos = new FileOutputStream(newFileZCZDB);
            zos = new GZIPOutputStream(fos);
           
            buff = new byte[2048];
            while ((size = sourceDB.read(buff)) != -1)
            {
                zos.write(buff, 0, size);
            }
            /* Flush, close files */
            zos.flush();
            zos.close();
            fos.close();
            sourceDB.close();
            /* Delete the simple database file */
            srcDB.delete();
            /* Encrypting the compressed file in the database folder */
            strLog += "";
            /*  Open a file handle to encrypt zip database */
            /* And also open the file to save result in db */
            newFilePath = DatabaseHandler.DB_PATH + "_" + DatabaseHandler.DB_NAME;
            File dbPathFile = new File(newFilePath);
            dbPathFile.delete();
            dbPathFile.createNewFile();
            /* Open a file to store byte values in db */
            FileOutputStream fos2 = new FileOutputStream(dbPathFile);
            CipherOutputStream cipherOS2 = new CipherOutputStream(fos2, cipher);
            /* Opening the database that contains zip db to do encryption */
            /* Copy byte values from zip db to encrypted file */
            FileInputStream fis2 = new FileInputStream(newFileZCZDB);
            buff = new byte[2048];
            int read2;
            while ((read2 = fis2.read(buff)) != -1)
            {
                cipherOS2.write(buff, 0, read2);
            }
            /* Close the all streams */
            cipherOS2.close();
            fos2.close();
            fis2.close();
            /* Delete the __(db) file , which we gets from normal db by ziping */
            newFileZCZDB.delete();
            strLog += "";
            /* Set the flag to identify the DB encryption and its sync approach */
            SyncSettings.getInstance().setDatabaseEncryptFlag(true);
            logHandler.getInstance().appendLogEntry("ZEncryption end " + getTimeString());
        }
        catch (Exception exe)
        {
            logHandler.getInstance().appendLogEntry("<CSSU.ZEDB><" + strLog + ">" + exe.toString());
        }
    }

    
    public static synchronized void normalEncryptDatabase() {
        String strLog = "";
        logHandler.getInstance().appendLogEntry("NEncryption start " + getTimeString());
        try
        {
            String strDevID = getDeviceID();
            byte[] deviceId = strDevID.getBytes("US-ASCII");
            byte[] seed = SecureRandom.getInstance("").generateSeed(32);
            byte[] pseudoRandomKey = SHA(XOR(SHA(XOR(SHA(deviceId), new byte[] {  })), seed));
            int intStartIndex = SecureRandom.getInstance("").nextInt(15); /* Start index to pick 16 byte key value*/
            strLog += "";
            if (intStartIndex < 0)
            {
                intStartIndex *= -1;
            }
            
            short startIndex = (short) intStartIndex;
            startIndex = (short) SecureRandom.getInstance("").nextInt(15);
            byte[] initParm = SecureRandom.getInstance("").generateSeed(16);
            
            SyncSettings.getInstance().setRandomSalt(ObjectToString(seed));
            SyncSettings.getInstance().setInitialVector(ObjectToString(initParm));
            SyncSettings.getInstance().setStartIndex(startIndex);
            /* Take 16 bytes of the derived key data from the start index */
            byte[] key = new byte[16];
            System.arraycopy(pseudoRandomKey, (int) startIndex, key, 0, 16);
            SecretKey skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(initParm);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            /* Encrypting the file in sdcard */
            strLog += "";
            /*  Open a file handle to encrypt origin database */
            /* And also open the file to save result in db */
            String newFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator + "_"
                                 + DatabaseHandler.DB_NAME;
            File tFile = new File(newFilePath);
            tFile.delete();
            tFile.createNewFile();
            /* Creating a new encrypted database file in SD */
            FileOutputStream fos = new FileOutputStream(tFile);
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            /* Release the database instance then only, We can take file handle */
            DatabaseHandler.getInstance().releaseDatabaseInstance();
            /* Opening the file to encrypt */
            newFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator + DatabaseHandler.DB_NAME;
            File fileFr = new File(newFilePath);
            /* Encrypting original database file from simple database file */
            FileInputStream sourceDB = new FileInputStream(fileFr);
            byte[] buff = new byte[2048];
            int size;
            while ((size = sourceDB.read(buff)) != -1)
            {
                cos.write(buff, 0, size);
            }
            /* Close original db file handle */
            sourceDB.close();
            /* closing encryption database file handle */
            cos.close();
            fos.close();
            /* Deleting original database file */
            fileFr.delete();
            strLog += "";
            /* Step 2 :: Application data base encrypt and store in db folder */
            /* Opening the file to encrypt */
            newFilePath = DatabaseHandler.DB_PATH + DatabaseHandler.DB_NAME;
            File srcFile = new File(newFilePath);
            sourceDB = new FileInputStream(srcFile);
            newFilePath = DatabaseHandler.DB_PATH + "_" + DatabaseHandler.DB_NAME;
            fos = new FileOutputStream(newFilePath);
            cos = new CipherOutputStream(fos, cipher);
            /* Encrypting original database file from simple database file */
            while ((size = sourceDB.read(buff)) != -1)
            {
                cos.write(buff, 0, size);
            }
            /* Close original db file handle */
            sourceDB.close();
            /* closing encryption database file handle */
            cos.close();
            fos.close();
            /* Deleting original database file */
            srcFile.delete();
            strLog += "";
            /* Set the flag to identify the DB encryption */
            SyncSettings.getInstance().setDatabaseEncryptFlag(true);
            logHandler.getInstance().appendLogEntry("NEncryption end " + getTimeString());
        }
        catch (Exception exe)
        {
           
            logHandler.getInstance().appendLogEntry("<CSSU.NEDB><" + strLog + ">" + exe.toString());
        }
    }

   
    public static synchronized void zipDecryptDatabase() {
        logHandler.getInstance().appendLogEntry("ZDecryption start " + getTimeString());
        String strLog = "";
        try
        {
            
            byte[] seed = (byte[]) StringToObject(SyncSettings.getInstance().getRandomSalt());
            byte[] initParm = (byte[]) StringToObject(SyncSettings.getInstance().getInitialVector());
            byte[] key = new byte[16];
            short startIndexReceived = SyncSettings.getInstance().getStartIndex();
            String strDevID = getDeviceID();
            byte[] deviceId = strDevID.getBytes();
            byte[] pseudoRandomKey = SHA(XOR(SHA(XOR(SHA(deviceId), new byte[] {  })), seed));
            strLog += "";
            System.arraycopy(pseudoRandomKey, (int) startIndexReceived, key, 0, 16);
            IvParameterSpec iv = new IvParameterSpec(initParm);
            SecretKey skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            String strFilePath = "";
            strLog += "";
            /* Open the encrypted db file for decryption */
            strFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator + "_" + DatabaseHandler.DB_NAME;
            File newFile = new File(strFilePath);
            FileInputStream fis = new FileInputStream(newFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            CipherInputStream cis = new CipherInputStream(bis, cipher);
            
            strFilePath = (Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator + "__" + DatabaseHandler.DB_NAME);
            File outFile = new File(strFilePath);
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buff = new byte[2048];
            int size;
            while ((size = cis.read(buff)) != -1)
            {
                fos.write(buff, 0, size);
                
            }
            cis.close();
            bis.close();
            fis.close();
            fos.close();
            /* Delete the encrypted db file in sd card */
            newFile.delete();
            strLog += "";
            /* UnZip file */
            /* Creating the output data base file for zip file */
            fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "" + File.separator
                                       + DatabaseHandler.DB_NAME);
            /* Opening the compressed file */
            FileInputStream zis = new FileInputStream(outFile);
            GZIPInputStream fis2 = new GZIPInputStream(zis);
            while ((size = fis2.read(buff)) != -1)
            {
                fos.write(buff, 0, size);
            }
            fos.close();
            fis2.close();
            zis.close();
            /* Deleting the zip file */
            outFile.delete();
            strLog += "";
            /* Step 2 Start:: Decrypting original database, then unzip it */
            /* Opening the encrypted file */
            strFilePath = (DatabaseHandler.DB_PATH + "_" + DatabaseHandler.DB_NAME);
            newFile = new File(strFilePath);
            zis = new FileInputStream(newFile);
            bis = new BufferedInputStream(zis);
            cis = new CipherInputStream(zis, cipher);
            strFilePath = (DatabaseHandler.DB_PATH + "__" + DatabaseHandler.DB_NAME);
            fos = new FileOutputStream(strFilePath);
            while ((size = cis.read(buff)) != -1)
            {
                fos.write(buff, 0, size);
                
            }
            cis.close();
            bis.close();
            zis.close();
            fos.close();
            /* Delete the encrypted db file in the database folder */
            newFile.delete();
            strLog += "";
            /* Creating the output data base file for zip file */
            fos = new FileOutputStream(DatabaseHandler.DB_PATH + DatabaseHandler.DB_NAME);
            /* Opening the compressed file */
            newFile = new File(strFilePath);
            zis = new FileInputStream(newFile);
            fis2 = new GZIPInputStream(zis);
            while ((size = fis2.read(buff)) != -1)
            {
                fos.write(buff, 0, size);
            }
            fos.close();
            fis2.close();
            zis.close();
            /* Deleting the zip file */
            newFile.delete();
            strLog += "";
            SyncSettings.getInstance().setDatabaseEncryptFlag(false);
            logHandler.getInstance().appendLogEntry("ZDecryption end " + getTimeString());
        }
        catch (Exception exe)
        {

            logHandler.getInstance().appendLogEntry("" + strLog + ">" + exe.toString());
        }
    }


}
