// Stand-in for the MBeans the application server's processes register: a dynamic MBean
// whose operations a subclass carries out and which emits notifications of the given types.
// It has no attributes.
package com.ibm.websphere.management;

import java.util.concurrent.atomic.AtomicLong;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;

public abstract class NotifyingMBean extends NotificationBroadcasterSupport implements DynamicMBean {
    private final String description;
    private final String[] notificationTypes;
    private final AtomicLong sequence = new AtomicLong();

    protected NotifyingMBean(String description, String... notificationTypes) {
        this.description = description;
        this.notificationTypes = notificationTypes;
    }

    /** Carries out the operation; an unknown operation throws a ReflectionException. */
    public abstract Object invoke(String operation, Object[] params, String[] signature)
        throws MBeanException, ReflectionException;

    /** Sends a notification of the given type to the listeners. */
    public void emit(String type, Object userData) {
        Notification n = new Notification(type, this, sequence.incrementAndGet(), type);
        n.setUserData(userData);
        sendNotification(n);
    }

    protected static ReflectionException noSuchOperation(String operation) {
        return new ReflectionException(new NoSuchMethodException(operation), "no operation " + operation);
    }

    public MBeanInfo getMBeanInfo() {
        MBeanNotificationInfo[] n = { new MBeanNotificationInfo(notificationTypes, Notification.class.getName(), description) };
        return new MBeanInfo(getClass().getName(), description, null, null, null, n);
    }

    public Object getAttribute(String attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException(attribute);
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException(attribute.getName());
    }

    public AttributeList getAttributes(String[] attributes) {
        return new AttributeList();
    }

    public AttributeList setAttributes(AttributeList attributes) {
        return new AttributeList();
    }
}
