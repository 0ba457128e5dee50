/*
 * Keeps the saved account list in one encrypted file whose path sits in a static field, and copies
 * that list to other locations. getInstance chooses the path. The read and write methods each lock
 * on the path string, decrypt the file with read and parse it through UserJsonParserUtil, and
 * saveUser and deleteUser rewrite the whole list through write. getUser also hands the list to a
 * background task that copies it under FileUtil.INFO_DIR and then deletes the old file's
 * directory.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import cn.lm.sdk.entry.User;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.entry.UserInfoList;

import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.ThreadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class UserFileUtil {
	public static final String TAG="UserFileUtil";
	
	private static UserFileUtil instance;
	/**
	 * Static, so all instances and the background tasks share it; the constructor overwrites it,
	 * and read, write and the locks use whatever value it holds at the time.
	 */
	private static String fileName = "";
	
	private UserFileUtil(String fileName) {
		this.fileName =fileName;
	}
	
	/**
	 * A new instance is built when none exists or the stored path does not end with the given
	 * name, which switches the shared path for every caller; a stored path ending in a/USER.DAT
	 * asked for with "USER.DAT" keeps the current instance.
	 */
	public static UserFileUtil getInstance(String fileName) {
		
		try {
			if(instance == null||!UserFileUtil.fileName.endsWith(fileName)){
				synchronized (UserFileUtil.class) {
					instance = new UserFileUtil(fileName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}
	
	
	/**
	 * 添加用户(保存常用用户及最近登录的用户)
	 * @param userInfo
	 */
	public synchronized void saveUser(UserInfo userInfo, Context mContext) {
		//不保存空用户
		if(userInfo==null)
			return;
		try {
			//保存到sharedpre
			User user4pre = new User();
			// The SharedPre copy holds only the name and password of the account being saved,
			// independent of the file list built below.
			user4pre.setName(userInfo.getUserName());
			user4pre.setPassword(userInfo.getUserPassword());
			SharedPre.setUser(mContext, user4pre);
			
			// The whole read, rebuild and rewrite runs under this lock, and the file is
			// overwritten with the complete new list.
			synchronized (fileName) {
				UserInfoList userInfos = UserJsonParserUtil.parserJsonForUserInfoList(read());
				ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
				UserInfo commonUser = null;
				// An empty or unparseable file starts a new list holding only this user with one
				// login.
				if(userInfos==null || userInfos.getUserInfos().size()==0){
					userInfos = new UserInfoList();
					commonUser = userInfo;
					commonUser.setLoginTimes(1);
					userList.add(commonUser);
				}else{
					// The saved entry with the most logins becomes the common user, and ties keep
					// the earlier one, so counts [2,5,5] pick the second entry.
					long mostLoginTimes = userInfos.getUserInfos().get(0).getLoginTimes();
					commonUser = userInfos.getUserInfos().get(0); //将第一个即最新的默认为常用
					//1-1 比较出常用
					for (int i = 1; i < userInfos.getUserInfos().size(); i++) {
						long loginTimes = userInfos.getUserInfos().get(i).getLoginTimes();
						if(loginTimes > mostLoginTimes){
							mostLoginTimes  = loginTimes;
							commonUser = userInfos.getUserInfos().get(i);
						}
					}
					// When every count is zero the incoming user becomes the common one, so the
					// name check below matches and its own count goes up by one.
					if(mostLoginTimes==0){
						//有可能没有记录登录次数，默认将现在登录的作为常用
						commonUser = userInfo;
					}
					boolean isAdd = false;
					// When the login is the common user, its count rises, its password is replaced
					// by the one just used, and it is not added a second time.
					if(commonUser.getUserName().equals(userInfo.getUserName())){
						commonUser.setLoginTimes(commonUser.getLoginTimes()+1);
						commonUser.setUserPassword(userInfo.getUserPassword());
						isAdd = true;
					}
					//2 获取一个常用的用户
					userList.add(commonUser);
					//3 保存当前登录的用户
					int num = 0;
					// num counts entries after the common user, and the loop stops once num
					// exceeds 3, so the list holds at most five entries: the common user plus four
					// others.
					if(!isAdd){
						userList.add(userInfo);
						num++;
					}
					//4 获取最新的非常用用户
					for (int i = 0; i < userInfos.getUserInfos().size(); i++) {
						if(num>3)
							break;
						String userName = userInfos.getUserInfos().get(i).getUserName();
						if(commonUser.getUserName().equals(userName))
							continue;
						UserInfo savedUser = userInfos.getUserInfos().get(i);
						//与当前登录的帐号一致，原次数加1且无需添加
						if(userInfo.getUserName().equals(userName)){
							// A saved copy of the account now logging in is not added again; its
							// count plus one goes onto the incoming object, so a saved count of 3
							// is written as 4.
							userInfo.setLoginTimes(savedUser.getLoginTimes()+1);
						}else{
							userList.add(savedUser);
							num++;
						}
					}
				}
				userInfos.setUserInfos(userList);
				write(userInfos.toJson());
			}
			
		} catch (Exception e) {
			// Failures are only printed and the caller gets no signal.
			e.printStackTrace();
		}
	}

	/**
	 * 删除一个用户
	 * @param userInfo
	 */
	public synchronized void deleteUser(UserInfo userInfo, Context mContext) {
		//删除用户为空
		if(userInfo==null)
			return;
		try {
			synchronized (fileName) {
				UserInfoList userInfos = UserJsonParserUtil.parserJsonForUserInfoList(read());
				if(userInfos==null || userInfos.getUserInfos().size()==0){
					// Nothing is written when the file holds no accounts.
					return;
				}else{//移除指定用户并写入
					for (int i = 0; i < userInfos.getUserInfos().size(); i++) {
						if(userInfo.getUserName().equals(userInfos.getUserInfos().get(i).getUserName())){
							userInfos.getUserInfos().remove(i);
							// The file is rewritten after each matching removal rather than once
							// at the end.
							write(userInfos.toJson());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取一个用户(有可能没有则返回null)
	 * @return
	 */
	public UserInfo getUser(Context mContext) {
		try {
			synchronized (fileName) {
				UserInfoList usersInfos = UserJsonParserUtil.parserJsonForUserInfoList(read());
				// Null only when nothing parses; an empty list reaches get(0), and the exception
				// it throws is caught below and also gives null.
				if(usersInfos==null){//有可能没有则返回null
					return null;
				}
				// The copy runs on another thread, so the returned entry does not wait for it.
				saveToNewUserInfo(usersInfos, mContext);//保存到新建的信息目录中
				return usersInfos.getUserInfos().get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取一个用户-不迁移数据(有可能没有则返回null)
	 * @return
	 */
	public UserInfo getUserNew(Context mContext) {
		try {
			synchronized (fileName) {
				UserInfoList usersInfos = UserJsonParserUtil.parserJsonForUserInfoList(read());
				if(usersInfos==null){//有可能没有则返回null
					return null;
				}
				return usersInfos.getUserInfos().get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 转存到新的用户信息目录中
	 * @param usersInfos
	 * @param mContext
	 */
	private void saveToNewUserInfo(final UserInfoList usersInfos, Context mContext) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Copying happens only while the "first" preference is false or absent.
		boolean isFirst = sp.getBoolean("first", false);
		if(!isFirst){
			LmGameLogger.d("用户迁移中 公共数据库..");
			ThreadManager.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					String content = usersInfos.toJson();
					try {
						// The list is written, encrypted with the directory path as the first
						// argument, to USER.DAT under FileUtil.INFO_DIR, replacing any content.
						File file = new File(FileUtil.INFO_DIR+"USER.DAT");
						String dirPath = file.getParentFile().getAbsolutePath();
						File dir = new File(dirPath);
						if (!dir.exists() || !dir.isDirectory()) {
							dir.mkdirs();
						}
						if (!file.exists() || !file.isFile()) {
							file.createNewFile();
						}
						FileWriter out = new FileWriter(file, false);
						
						// 加密保存
						AesUtil aesUtil = new AesUtil();
						content = aesUtil.getEncString(dirPath, content);
						out.write(content);
						out.close();
						// After the copy the whole directory holding the current path is removed
						// with the old file; the path is taken from the static field when the task
						// runs.
						FileUtils.deleteDir(new File(UserFileUtil.fileName).getParentFile().getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	/**
	 * 转存到新的用户信息目录中
	 * @param usersInfos
	 * @param mContext
	 */
	public void saveToPackageUser(final UserInfoList usersInfos, Context mContext) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isFirst = sp.getBoolean("first", false);
		if(!isFirst){
			LmGameLogger.d("用户迁移中到独立系统..");
			ThreadManager.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					String content = usersInfos.toJson();
					File externaldir = Environment.getExternalStorageDirectory();
					FileWriter out = null;
					// The target is lm_user_info.properties in a folder named after the package at
					// the root of external storage, and the current file is left in place.
					File file = new File(externaldir+File.separator+mContext.getPackageName()+File.separator+"lm_user_info.properties");  
					String dirPath = file.getParentFile().getAbsolutePath();
					File dir = new File(dirPath);
					if (!dir.exists() || !dir.isDirectory()) {
						dir.mkdirs();
					}
					try {
						if (!file.exists() || !file.isFile()) {
							file.createNewFile();
						}
						out = new FileWriter(file, false);
						
						// 加密保存
						AesUtil aesUtil = new AesUtil();
						content = aesUtil.getEncString(dirPath, content);
						out.write(content);
						
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(out!=null){
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}
	/**
	 * 获取所有用户(有可能没有则返回null)
	 * @return
	 */
	public ArrayList<UserInfo> getUsers() {
		try {
			synchronized (fileName) {
				UserInfoList usersInfos = UserJsonParserUtil.parserJsonForUserInfoList(read());
				if(usersInfos==null){//有可能没有则返回null
					return null;
				}
				// Returns the parsed list itself, which may be empty.
				return usersInfos.getUserInfos();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * 读取多行
	 * @return
	 */
	private String read() {
		File file = new File(fileName);
		if (!file.exists() || !file.isFile()) {
			// A missing file gives an empty string, which the parser turns into null.
			return "";
		}
		BufferedReader reader = null;
        String content = "";
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            LmGameLogger.d("reader="+reader);
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
            	// Lines are joined without separators, so the ciphertext comes back as one string.
            	content += tempString;
            	LmGameLogger.d("从USER.DAT读取到的content="+content);
            }
            // 解密
            AesUtil aesUtil = new AesUtil();
            content = aesUtil.getDesString(content);
            return content ;
        } catch (Exception e) {
            e.printStackTrace();
            // If decryption throws, the text read so far is returned unchanged and handed to the
            // parser.
            return content;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                	e1.printStackTrace();
                }
            }
        }
	}
	
	/**
	 * 写文件
	 * @param content
	 */
	private void write(String content) {
		try {
			LmGameLogger.d("write fileName=="+fileName);
			File file = new File(fileName);
			// The directory part is everything up to the last slash, so /a/b/USER.DAT gives /a/b/.
			String name = fileName.substring(0, fileName.lastIndexOf("/") + 1);
			File dir = new File(name);
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
			if (!file.exists() || !file.isFile()) {
				file.createNewFile();
			}
			FileWriter out = new FileWriter(file, false);
			// 加密保存
			AesUtil aesUtil = new AesUtil();
			// The full file path is the first argument of getEncString here, whereas both copy
			// tasks pass only the directory path.
			content = aesUtil.getEncString(fileName, content);
			out.write(content);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断sd卡是否正常加载
	 * 
	 * @return
	 */
	private boolean sdcardState() {
		// True only for MEDIA_MOUNTED, so read-only media counts as not ready.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	
	
}
