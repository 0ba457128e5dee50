/*
 * Finds and manages the SDK's files on shared or app storage: APK download targets and icon or
 * photo paths under an external "lm" root, plus small data files (init data, user info, utma)
 * under INFO_DIR. The path builders fill mRootDir through initDirectory when it is still null.
 * Data files go through writeString and readString, which check the storage state, create the
 * folder and file, and pass the content through AesUtil. INFO_DIR starts as a fixed external path
 * and is replaced by the app cache directory once initCacheDirPath runs, so data-file locations
 * depend on whether that has happened.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.lm.sdk.entry.Game;
import cn.lm.sdk.entry.UserInfo;

import fusion.lm.communal.utils.various.LmGameLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil{
    
	public static final String TAG = FileUtil.class.getSimpleName();

    /**
     * External "lm" folder set by initDirectory; it stays null only while storage is not mounted,
     * and callers treat null as failure.
     */
    private static File mRootDir;
    public static final String DOWNLOAD_DIR="lm";//工程在SD卡上的根目录
    public static final String CACHE_DIR = "cache";
    /**
     * Ends with "/" so file names can be appended directly; not final because initCacheDirPath
     * replaces it at runtime.
     */
    public static String INFO_DIR="/Android/data/"+DOWNLOAD_DIR+"/";//保存SP里面的一些信息的路径
	private static final String LM_INIT_DATA = "INIT.DAT";//初始化数据
	public static final String LM_USER_INFO_NEW = "USER.DAT";//用户信息
	public static final String LM_UTMA_INF = "UTMA.DAT";//utma
	

    /**
     * True only when the storage state is MEDIA_MOUNTED; an exception from the query counts as
     * unavailable rather than being thrown.
     */
    private static boolean sdcardAvailable(){
    	try {
    		String sdStatus=Environment.getExternalStorageState();
        	if (sdStatus.equals(Environment.MEDIA_MOUNTED)) 
        	{   
        		return true;
        	}
        	LmGameLogger.d(TAG, "SDCard无法正常使用...");
        	return false;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    
    /**
     * 创建文件夹和文件，并创建路径
     */
	private static boolean init(String fileName) {
		// Errors are only printed; writeString and readString ignore the result and open the file
		// themselves afterwards.
		try 
		{
			LmGameLogger.d(TAG, "fileName ="+fileName);
			//创建文件夹
			String dirPath = fileName.substring(0,fileName.lastIndexOf("/") + 1);
			// dirPath is everything up to and including the last "/", e.g. "/a/b/USER.DAT" gives
			// "/a/b/".
			File dir = new File(dirPath);
			if (!dir.exists() || !dir.isDirectory())dir.mkdirs();
			//创建文件
			File file = new File(fileName);
			// Creates an empty file only when nothing exists at the path, so a later readString
			// opens an empty file instead of failing.
			if (!file.exists() && !file.isFile()) file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}return false;
	}
	
	/**
	 * 获取缓存路径
	 * @param context
	 */
	public static void initCacheDirPath(android.content.Context context){
		// A null type tries the external cache dir first, then the internal one, then a fixed
		// Android/data/<package>/lmCache path.
		File cacheDir = getCacheDirectory(context, null);
		// After this, every INFO_DIR+name path for init, user and utma data resolves inside this
		// cache directory.
		INFO_DIR = cacheDir.getAbsolutePath()+"/";
		LmGameLogger.d("新版公共用户数据 INFO_DIR="+INFO_DIR);
	}
    
    public boolean exists(String pathName){
        try{
            File file = new File(pathName);
            // A directory at the path gives false; only an existing regular file counts.
            if (file.exists() && file.isFile()) return true;
            else return false;
        }catch (Exception e){
            e.printStackTrace();return false;
        }
    }
    
    public String rename(String path){
        try{
            //重命名已存在文件
            File oldFile = new File(path);
            if (!oldFile.exists() || !oldFile.isFile()) return null;

            LmGameLogger.d(TAG,"修改前文件名称是：" + oldFile.getName());
            // Every "_temp" in the whole path is removed, not just in the file name, e.g.
            // "/x/a_temp.apk" becomes "/x/a.apk".
            String newPath = path.replace("_temp", "");
            LmGameLogger.d(TAG,"newPath=" + newPath);
            File newFile = new File(newPath);
            LmGameLogger.d(TAG,"修改后文件名称是：" + newFile.getName());
            // The new path is returned only when File.renameTo reports success; otherwise the
            // result is null.
            if (oldFile.renameTo(newFile))
            {
                LmGameLogger.d(TAG,"修改成功!");
                return newFile.getPath();
            }else LmGameLogger.d(TAG,"修改失败!");
        }
        catch(Exception e)
        {
            e.printStackTrace();return null;
        }
        return null;
    }
    
    /**
     * 安装应用
     * @param ctx
     * @param file
     */
    public static void installPackage(Context ctx, File file) {  
    	LmGameLogger.d("安装包 ---> " + file);
    	// The log above runs before this check; a null context or file makes the call do nothing.
    	if(null == ctx || null == file) {
			return;
		}
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setDataAndType(Uri.fromFile(file),  
                "application/vnd.android.package-archive");  
         // FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an Activity.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        ctx.startActivity(intent);  
    }  
	
	public static boolean isMounted() {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return false;
		}
		return true;
	}
	
	public static boolean isApkFileExists(File file) {
		if(file == null) {
			return false;
		}
		// The ".apk" suffix test is case-sensitive, so "x.APK" is rejected.
		boolean result = file.exists()&&file.isFile()&&file.getName().endsWith(".apk");
		
		return result;
	}
 
	
	
	/**
	 * Builds the path mRootDir/<info.name>/<name>_<id>_<info.name>__.apk. Only the per-game folder
	 * is created here, not the file itself.
	 */
	public static File getSavedApkFile(Game info,String downUrl) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) return null;

		if (mRootDir == null){
			initDirectory();
			if(mRootDir == null) return null;
		}
			
		if (info == null || downUrl == null || downUrl.equals("")) return null;
	
		File dir = new File(mRootDir, info.name);
		// info.name is used as a path segment, so a name such as "../x" that resolves outside
		// mRootDir is rejected.
		if (!isInsideDir(mRootDir, dir)) return null;
		if ((dir.exists() && !dir.isFile()) || dir.mkdir()){
			String[] split = downUrl.split("/");
			// String.split drops trailing empty strings, so a URL made only of "/" characters
			// gives a zero-length array.
			if(split == null || split.length == 0){
			     return null;
			}
			LmGameLogger.d(TAG,"url = " + downUrl);
			LmGameLogger.d(TAG,"split = " + split);
			final String str =split[split.length - 1];
			// The part of the last URL segment before its last "."; a segment without one is
			// taken whole.
			String name = str.lastIndexOf(".") < 0 ? str : str.substring(0, str.lastIndexOf("."));
			// E.g. url ".../p/game.v2.apk", id 7, name "abc": the segment is "game.v2.apk", the
			// part before its last "." is "game.v2", and the file is "game.v2_7_abc__.apk".
			name =  name + "_"+info.id + "_"+info.name +"__.apk";
			File file = new File(dir,""+name);
			// Checked again against dir, because info.name is also part of the file name.
			if (!isInsideDir(dir, file)) return null;
			return file;
		}else{
			LmGameLogger.d("创建apk目录失败------------" + info.name+"|");
			return null;
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symlinks. The separator suffix stops a
	 * sibling like "/sd/lm2" from matching base "/sd/lm". An IOException counts as outside.
	 */
	private static boolean isInsideDir(File base, File f) {
		try {
			String basePath = base.getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.equals(basePath) || path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void initDirectory() {
		LmGameLogger.d("init director");
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			LmGameLogger.d("sdcard not mounted---------------");
			Log.d("dm", "sdcard not mounted -----------");
			return ;
		}
		// mRootDir is assigned before any mkdir, so it stays non-null even if creating the folders
		// fails; only an unmounted state leaves it null.
		mRootDir = new File(Environment.getExternalStorageDirectory(),DOWNLOAD_DIR);
		if ((mRootDir.exists() && !mRootDir.isFile()) || mRootDir.mkdir()) {
			File dir = new File(mRootDir,CACHE_DIR);
			// Also makes the "cache" subfolder, but only once the root exists or was just created.
			if ((dir.exists() && !dir.isFile()) || dir.mkdir()) {
				return;
			}else {
				LmGameLogger.d("创建cache目录失败");
			}
		}else {
			LmGameLogger.d("创建目录失败");
		}
	}
	/**
	 * 获取小图片的存储文件
	 * @return
	 */
	public static File getIconSavedFile(int gameId,String url) {
		if(!isMounted() || url == null) return null;
		
		if (mRootDir == null){
			initDirectory();
			if(mRootDir == null) return null;
		}
		// The icon goes under INFO_DIR/cache, not mRootDir, even though mRootDir must be non-null.
		// E.g. gameId 5 and url ".../i/icon.png" give "_5_icon.png". Nothing is created on disk.
		File dir = new File(INFO_DIR,CACHE_DIR);
		String num = "_"+gameId+"_";
		String fileName = num+url.substring(url.lastIndexOf("/") + 1);
		File file = new File(dir,fileName);
		return file;
	}
	
	public static String getAccountPhotoPath(String url) {
		if(!isMounted() || url == null) return null;
		
		if (mRootDir == null){
			initDirectory();
			if(mRootDir == null) return null;
		}
		// Gives mRootDir/cache/<last url segment>; a url without "/" is used whole, since
		// lastIndexOf gives -1 and substring(0) keeps everything.
		String path = mRootDir + "/"+CACHE_DIR+"/";
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		path = path +fileName;
		return path;
	}
	
	public static String getFileName(String path){
		if(StrUtil.isNullOrEmpty(path)) return "";
		// A path without the separator is returned whole.
		return path.substring(path.lastIndexOf(File.separator) + 1);
	}
	
	/**
	 * 将内容加密后存到文件里面
	 */
	public static boolean writeString(String source,String fileName)
	{
		boolean isSuccess=false;
		// Writes only when storage is mounted. The file is truncated (append false) and its
		// content replaced by the AesUtil output, which is given fileName as well as the text. The
		// result is true only after the write and flush succeed.
		if(sdcardAvailable())
		{
			init(fileName);
			FileWriter fw=null;
			try
			{
				fw = new FileWriter(new File(fileName),false);
				AesUtil des = new AesUtil();
				String content=des.getEncString(fileName,source);
				fw.write(content);
				fw.flush();
				isSuccess=true;
			}
	        catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(fw!=null)
				{
					try {
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSuccess;
	}
	public static String readString(String fileName) {
		String content=null;
		if(sdcardAvailable())
		{
			init(fileName);
			BufferedReader reader = null;
			try {
				// 得到读取文件的Reader(在这里相当于读内容的通道)
				reader = new BufferedReader(new FileReader(new File(fileName)));
				StringBuffer sb = new StringBuffer();
				String line = null;
				// readLine strips line breaks, so a multi-line file comes back as one string with
				// no separators.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				content=sb.toString();
				// An empty file, such as one just made by init, skips getDesString and returns "";
				// null means storage was unavailable or opening or reading failed.
				if(content!=null&&!content.equals(""))
				{
					AesUtil des = new AesUtil();
					content=des.getDesString(content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(reader != null){
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return content;
	}

	public static void saveInitData(Context context, String str) {
		boolean flag;
		if(sdcardAvailable())
		{
			// The path follows INFO_DIR, so it depends on whether initCacheDirPath has run before
			// this call.
			String fileName=INFO_DIR+LM_INIT_DATA;
			flag = writeString(str, fileName);
			if(flag == false)LmGameLogger.d("init save data faile");
		}else{
			LmGameLogger.d("init save data faile no sd");
		}
	}

	public static String getInitData(Context context) {
		if(sdcardAvailable())
		{	  
			   String fileName=INFO_DIR+LM_INIT_DATA;
			   File f=new File(fileName);
			   if(f.exists() && f.isFile()) {
				   return readString(fileName);
		       }
		}else{
			LmGameLogger.d("init save data faile no sd");
		}
		// Gives "" when storage is unavailable or the file is missing, while readString itself can
		// give null.
		return "";
	}

	public static UserInfo getUserInfo(Context context) {
		// Resets INFO_DIR to the app cache directory before building either user-file path.
		initCacheDirPath(context);
		String fileName=INFO_DIR+"lm_user_info.properties";
		if(sdcardAvailable())
		{
			File f=new File(fileName);
			if(f.exists())
			{
				// The properties file takes priority; USER.DAT with getUserNew is read only when
				// the properties file is absent, and null is returned when neither exists.
				UserInfo info = UserFileUtil.getInstance(fileName).getUser(context);
				return info;
			}else{//如果新的用户数据文件不存在，兼容以前公共用户数据内容，走下面的继续加载本地用户数据的逻辑
				LmGameLogger.d("新版公共用户数据");
				fileName=INFO_DIR+LM_USER_INFO_NEW;
				f=new File(fileName);
				if(!f.exists()) return null;
				UserInfo info = UserFileUtil.getInstance(fileName).getUserNew(context);//为了兼容以前的user
				return info;
			}
		}else{
			return null;
		}
	}

	public static String getUtmaInfo(Context mContext) {
		if(sdcardAvailable())
		{	  
			   String fileName=INFO_DIR+LM_UTMA_INF;
			   File f=new File(fileName);
			   // A missing file gives null here, unlike getInitData, which gives "".
			   if(!f.exists())return null;
			   String info = readString(fileName);
			   return info;
		}else{
			return null;
		}
	}

	public static void saveUtmaInfo(Context mContext, String utma) {
		try{
			if(sdcardAvailable())
			{
				String fileName=INFO_DIR+LM_UTMA_INF;
				File f=new File(INFO_DIR);
				if(f.exists()) f.mkdirs();
				// writeString creates the folder and file through init before writing, and any
				// exception here is swallowed without a sign to the caller.
				writeString(utma, fileName);
			}
		}catch(Exception e){}
	}

	private static File getCacheDirectory(Context context, String cacheDir)
    {
        // Falls back from external to internal storage when the external lookup gives null.
        File appCacheDir = getExternalCacheDirectory(context, cacheDir);
        if(appCacheDir == null)
            appCacheDir = getInternalCacheDirectory(context, cacheDir);
        if(appCacheDir == null)
        	LmGameLogger.d("getCacheDirectory", "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        else
        if(!appCacheDir.exists())
            if(!appCacheDir.mkdirs())
            	LmGameLogger.d("getCacheDirectory", "getCacheDirectory fail ,the reason is make directory fail !");
        // mkdirs is tried once more here. If the result is still null or missing, the fixed
        // lmCache path is used and returned even if its own mkdirs fails.
        if(appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs())) {
        	 appCacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+context.getPackageName()+"/lmCache");
        	if(!appCacheDir.exists()) appCacheDir.mkdirs(); 
        }
        
        return appCacheDir;
    }

    private static File getExternalCacheDirectory(Context context, String type)
    {
        File appCacheDir = null;
        // Compares against the literal "mounted", the value of Environment.MEDIA_MOUNTED; in any
        // other state the result is null.
        if("mounted".equals(Environment.getExternalStorageState()))
        {
            if(TextUtils.isEmpty(type))
                appCacheDir = context.getExternalCacheDir();
            else
                appCacheDir = context.getExternalFilesDir(type);
            if(appCacheDir == null)
            {
                // Built by hand when the system gives no directory; a null type appends the text
                // "null" to the path.
                appCacheDir = new File(Environment.getExternalStorageDirectory(), (new StringBuilder("Android/data/")).append(context.getPackageName()).append("/LmCache/").append(type).toString());
            }
            if(appCacheDir == null)
            	LmGameLogger.d("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard unknown exception !");
            else
            if(!appCacheDir.exists())
                if(!appCacheDir.mkdirs())
                	LmGameLogger.d("getExternalDirectory", "getExternalDirectory fail ,the reason is make directory fail !");
        } else
        {
            Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return appCacheDir;
    }

    private static File getInternalCacheDirectory(Context context, String type)
    {
        File appCacheDir;
        // An empty type uses the app cache dir; otherwise a type subfolder of the files dir,
        // returned even if mkdirs fails.
        if(TextUtils.isEmpty(type))
            appCacheDir = context.getCacheDir();
        else
            appCacheDir = new File(context.getFilesDir(), type);
        if(appCacheDir == null)
        	LmGameLogger.d("getInternalDirectory", "getInternalDirectory fail ,the reason is sdCard unknown exception !");
        else
        if(!appCacheDir.exists())
            if(!appCacheDir.mkdirs())
            	LmGameLogger.d("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
        return appCacheDir;
    }

    private static void createFolder(File file) 
    {
        // Makes one level only, and only when nothing exists at the path.
        if(file != null && !file.exists())
            file.mkdir();
    }
}
