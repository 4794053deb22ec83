package cn.pelderix.meetoftuhao.utils.probe;

import java.net.InetAddress;

/**
 * 执行主机探测（同步，在后台线程调用）：解析主机名后逐次测试可达性
 */
public class HostProbeRunner {

    public static void runProbe(HostProbe probe) {
        StringBuffer log = probe.getLog();
        try {
            InetAddress address = InetAddress.getByName(probe.getHost());
            for (int i = 0; i < Math.max(1, probe.getCount()); i++) {
                long start = System.currentTimeMillis();
                boolean ok = address.isReachable(probe.getTimeoutSeconds() * 1000);
                log.append(probe.getHost()).append(" (").append(address.getHostAddress()).append(") #").append(i + 1)
                        .append(ok ? " reachable " : " timeout ").append(System.currentTimeMillis() - start).append("ms\n");
                if (ok) {
                    probe.setReachable(true);
                    return;
                }
            }
        } catch (Exception e) {
            log.append(probe.getHost()).append(" error: ").append(e).append('\n');
        }
        probe.setReachable(false);
    }
}
