package DE.allevel.ad.logo.util.dipmgr;

import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;

import java.io.IOException;
import java.util.List;

/**
 * Platform-specific adapter access. NO_ERROR is 0 and OP_ERROR is -1; every other constant is a
 * positive code for processErrorCode. updateAdaptersInfo refills the given adapter in place, and
 * NetworkAdapterInfoBase calls it before it reads addresses.
 */
public interface INetworkAdapterUtil {
	// 操作错误
	public static final int OP_ERROR = -1;
	// 没有错误
	public static final int NO_ERROR = 0;
	// 未找到文件
	public static final int ERROR_FILE_NOT_FOUND = 2;
	//网卡不存在
	public static final int ERROR_DEV_NOT_EXIST = 55;
	//网卡硬件错误
	public static final int ERROR_ADAP_HDW_ERR = 57;
	//设备没有连接
	public static final int ERROR_GEN_FAILURE = 31;
	// IP地址或子网掩码已经存在
	public static final int ERROR_IP_EXIST = 67;
	// 重复的IP地址
	public static final int ERROR_IP_DUP = 1221;
	// 句柄不合法
	public static final int ERROR_INVALID_HANDLE = 6;
	// 拒绝访问
	public static final int ERROR_ACCESS_DENIED = 5;
	// 空间不足，无法处理此命令
	public static final int ERROR_NOTENOUGHMEM = 8;
	
	/**
	 * 获取计算机上所有网卡信息
	 * @return 网卡信息
	 */
	public List<NetworkAdapterInfoBase> getAllAdaptersInfo();
	
	/**
	 * 向网卡添加IP
	 * @param nif 指定网卡
	 * @param addr 需要添加的IP地址
	 * @param mask 需要添加的IP的子网掩码
	 * @throws ExceptionAlreadyHandledException 已经处理过的异常
	 */
	public int[] addAdapterAddress(NetworkAdapterInfoBase nif, String addr, String mask)
		throws ExceptionAlreadyHandledException;
	
	/**
	 * 依据错误号处理错误
	 * @param errorCode 错误号
	 */
	public void processErrorCode(final int errorCode);
	
	/**
	 * 检查网络接口是否可用
	 * @param nif 接口
	 * @return true指定网口可用，其他情况不可用
	 */
	public boolean checkNIAvailable(NetworkAdapterInfoBase nif);
	
	/**
	 * 重新加载网口信息
	 * @param nif 需要更新的网口
	 */
	public void updateAdaptersInfo(NetworkAdapterInfoBase nif) throws IOException ;
}
