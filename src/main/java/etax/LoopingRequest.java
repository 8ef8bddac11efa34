/*
 * Starts a one-thread timer that runs at once and then every Main.vo.getDetik() seconds, which
 * must be positive. Each run calls PostData.direct for menu choice 1 or LoadPostCsv.request for
 * choice 2, but only while the schedule flag is true.
 */
package main.java.etax;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LoopingRequest {
    
    static void load() {
        Main.vo.setScheduleService(true);
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        Runnable r = () -> {
            try {
                if (Main.vo.getPilihan() == 1 && Main.vo.getScheduleService()) {
                    PostData.direct();
                } else if (Main.vo.getPilihan() == 2 && Main.vo.getScheduleService()){
                    LoadPostCsv.request();
                }
            } catch (Exception e) {
                System.out.println(Strings.failed_schedule_service + " " + e);
                Main.vo.setScheduleService(false);
            }
        };
        executor.scheduleAtFixedRate(r, 0, Main.vo.getDetik(), TimeUnit.SECONDS);
    }   
}
