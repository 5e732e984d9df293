/*
 * The self, next and last links of a paged response, each a LinkBean holding one href string.
 */
package com.sh.walking.response;

import java.io.Serializable;

public class Links implements Serializable {

    private LinkBean self;
    private LinkBean next;
    private LinkBean last;

    public LinkBean getSelf() {
        return self;
    }

    public void setSelf(LinkBean self) {
        this.self = self;
    }

    public LinkBean getNext() {
        return next;
    }

    public void setNext(LinkBean next) {
        this.next = next;
    }

    public LinkBean getLast() {
        return last;
    }

    public void setLast(LinkBean last) {
        this.last = last;
    }

    /**
     * Non-static inner class: each LinkBean holds a reference to its Links, which is why Links
     * must stay Serializable for a LinkBean to serialize.
     */
    public class LinkBean implements Serializable {
        private String href;

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }


    }
}
