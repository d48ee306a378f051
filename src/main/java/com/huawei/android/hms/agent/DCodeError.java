/*
 * Turns an integer return code from the mobile-service SDK and its agent wrapper into a log-ready
 * Chinese line: the code, a tab, a short description and, for some codes, another tab with advice
 * on what to check. The single static method keeps no state, and the private constructor blocks
 * instantiation.
 */
package com.huawei.android.hms.agent;

public class DCodeError {
    private DCodeError() {
    }

    public static String error(int rtnCode) {
        // By their text, -1007 to -1000 describe agent-side failures such as timeout, repeated
        // call or missing init, 0 to 21 the state of the service app on the device, and 6002
        // upward authentication and gateway errors.
        switch (rtnCode) {
            case -1007:
                // Codes in this block are prefixed via rtnCode, so error(0) returns 0, a tab, then
                // the success text.
                return rtnCode + "\tHMS连接超时";
            case -1006:
                return rtnCode + "\t重复调用接口";
            case -1005:
                return rtnCode + "\tonActivityResult非OK，可能是用户取消了调用";
            case -1004:
                return rtnCode + "\tActivity拉起异常\t检查activity是否注册。";
            case -1003:
                // -1003 and -1002 share one description ending in a bare tab, so only the number
                // tells them apart.
                return rtnCode + "\tHMSSDK返回异常\t";
            case -1002:
                return rtnCode + "\tHMSSDK返回异常\t";
            case -1001:
                return rtnCode + "\t接口调用过程中需要使用activity提示用户，但是没有获取到activity";
            case -1000:
                return rtnCode + "\t没有成功调用HMSAgent的init方法\t在application的onCreate方法里面初始化HMSagent，详细内容请参见“客户端开发指南 > 3.1 调用init接口”。";
            case 0:
                return rtnCode + "\t成功";
            case 1:
                return rtnCode + "\t设备上未安装华为移动服务";
            case 2:
                return rtnCode + "\t设备上安装的华为移动服务需要升级";
            case 3:
                return rtnCode + "\t设备上的华为移动服务已经不可用\t说明华为移动服务被禁用了，请到设备系统设置中启用。";
            case 6:
                return rtnCode + "\taidl绑定失败";
            case 8:
                return rtnCode + "\t发生内部错误\t内部接口出现异常，请联系华为方支持人员。";
            case 9:
                return rtnCode + "\t设备上安装的华为移动服务不是真实的\t设备上安装的华为移动服务应用有伪造嫌疑，请确认华为移动服务应用来源是否正确。";
            case 10:
                return rtnCode + "\taidl连接成功但是获取不到aidl句柄，一般是开发配置错误导致";
            case 13:
                return rtnCode + "\t取消\t华为移动服务版本过低时，弹出升级对话框，此时用户取消了升级。";
            case 14:
                return rtnCode + "\t超时\t华为移动服务版本过低时，弹出升级引导，在下载升级包时超时了。";
            case 21:
                return rtnCode + "\t设备因太老而不支持\t设备版本太低，HMS支持的android最低版本为Android4.0.3。";
            case 6002:
                return rtnCode + "\t应用的鉴权信息不存在";
            case 6003:
                return rtnCode + "\t证书指纹校验：证书指纹错误";
            case 6004:
                return rtnCode + "\t接口鉴权：权限不存在，未在联盟上申请\t请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员。";
            case 6005:
                return rtnCode + "\t接口鉴权：未授权\t请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员。";
            case 6006:
                return rtnCode + "\t接口鉴权：授权过期";
            case 907135000:
                // From here the number is spelled inside the literal instead of taken from
                // rtnCode; the first two strings start with spaces, so output from this range may
                // not begin with a digit.
                return "  907135000\t传入的参数错误\t请检查相关的配置信息是否正确。比如：manifest文件中的appid；是否使用证书签名等。";
            case 907135001:
                return " 907135001\t内部错误，表示内部出现异常且无法恢复\t内部接口出现异常，请联系华为方支持人员。";
            case 907135002:
                return "907135002\t服务不存在，调用的接口不存在\t请检查构建HUAWEIApiClient时设置的API是否正确。";
            case 907135003:
                return "907135003\tApiClient对象无效";
            case 907135004:
                return "907135004\t调用AIDL超时\t此错误码只出现在开发者直接调用await接口时，请尝试将超时时间参数加大。如果觉得已经影响业务，请联系华为方支持人员。";
            case 907135005:
                return "907135005\t当前区域不支持此业务\t区域不支持此业务。";
            case 907135006:
                return "907135006\tAIDL连接session无效\t如果觉得已经影响业务，请联系华为方支持人员。";
            case 907135700:
                return "907135700\t调用网关查询应用scope失败\t请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员。";
            case 907135701:
                return "907135701\tOpenGW没有配置scope\t请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员。";
            case 907135702:
                return "907135702\tOpenGW没有配置指纹证书";
            case 907135703:
                return "907135703\tOpenGW没有配置Permission\t请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员。";
            default:
                // Unlisted codes, such as 4 or 6001, give an empty string rather than null, so
                // concatenating or logging the result needs no null check, but the code itself is
                // lost.
                return "";
        }
    }
}
