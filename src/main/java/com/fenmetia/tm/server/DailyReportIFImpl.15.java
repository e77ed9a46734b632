package com.fenmetia.tm.server;
import org.springframework.stereotype.Service;

@Service
public class DailyReportIFImpl implements DailyReportIF {

    // Rethrows any Throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as is.
        throw (T) t;
    }

}
