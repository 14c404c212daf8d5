/*
 * Keeps a RongIMService reference in a Runnable; running it has no effect and never touches the
 * service.
 */
package com.garsania.functions.irong;

class RongServiceTask implements Runnable {

    final RongIMService service;

    RongServiceTask(RongIMService service) {
        this.service = service;
    }

    // 空操作
    @Override
    public void run() {
    }
}
