/*
 * Creates the first local records for a user keyed by phone and builds dated events from stored
 * epoch-second timestamps. addNewUser inserts a UserModel with default resource ids, then seeds a
 * "情人节" event on 2-14 if the phone has no events yet. subStartEvent reads the user's startTime and
 * inserts five milestone events. subNewEvent inserts a copy of an event moved to its next yearly
 * date, unless the event has one of four milestone names. Date strings and timestamps are
 * converted through TimeTool, and rows are written through UserModelManager and EventModelManager.
 */
package cn.selmedor.eyefocus.manager

import cn.selmedor.eyefocus.model.EventModel
import cn.selmedor.eyefocus.model.UserModel
import cn.selmedor.eyefocus.tool.TimeTool

object UserTool {

    /**
     * The user row is inserted before subEvent runs with the same phone. bgList gets six ids,
     * displayBg is the first of them, isTop is -1 and sortType is the literal "按发生时间".
     */
    fun addNewUser(phone:String){
        var userBean = UserModel()
        userBean.phone = phone
        var bgArray:MutableList<String> = ArrayList<String>()
        // resource ids of the default backgrounds
        bgArray.add(2131492909.toString())
        bgArray.add(2131492910.toString())
        bgArray.add(2131492911.toString())
        bgArray.add(2131492912.toString())
        bgArray.add(2131492913.toString())
        bgArray.add(2131492914.toString())
        userBean.bgList = bgArray
        2131492944.toString()
        userBean.headMan = 2131492949.toString()
        userBean.headGirl = 2131492948.toString()
        userBean.displayBg = 2131492909.toString()
        userBean.sortType = "按发生时间"
        userBean.isTop = -1;
        UserModelManager().insert(userBean)
        subEvent(phone)
    }




    /**
     * Seeds an event only when queryAll_phone returns null or an empty list, so calling addNewUser
     * again for the same phone adds no second event.
     */
    private fun subEvent(phone:String?){
        var eventManager = EventModelManager()
        var eventArray = eventManager.queryAll_phone(phone)
        if (null == eventArray || eventArray!!.size==0){
            var eventBean = EventModel()
            eventBean.isComplete = false
            var currenTime = System.currentTimeMillis() / 1000
            var currenTimeString = TimeTool().timestampToTime2(currenTime.toString(),"yyyy")

            // The year of now is joined with "-2-14". If that timestamp is already earlier than
            // now, the next branch uses year+1. For example, a call in year Y after that moment
            // yields 2-14 of Y+1.
            var timestamp = TimeTool().getTimestamp(currenTimeString+"-2-14","yyyy-MM-dd")

            var event = timestamp!!.toLong()

            if (event < currenTime){
                var num = currenTimeString!!.toInt()+1
                timestamp = TimeTool().getTimestamp(num.toString()+"-2-14","yyyy-MM-dd")
            }

            // createTime is now in epoch seconds, while happenTime and eventTime both hold the
            // chosen 2-14 timestamp.
            eventBean.createTime = currenTime
            eventBean.happenTime = timestamp!!.toLong()
            eventBean.eventTime = timestamp.toLong()
            eventBean.eventName = "情人节"
            eventBean.phone = phone
            eventBean.theme = 2131492909.toString()


            eventManager.insert(eventBean)
        }


    }

    fun getUserBean(phone:String):UserModel{
        var userManager = UserModelManager()
        var user = userManager.query(phone)
        return user
    }

    /**
     * Events named "恋爱1个月", "恋爱半年", "恋爱1周年" or "恋爱2周年" fall into the empty branch and are not
     * copied. Any other event becomes a new row with the same name, eventTime, theme and phone.
     */
    fun subNewEvent(model:EventModel){
        if (model.eventName == "恋爱1个月" || model.eventName == "恋爱半年" || model.eventName == "恋爱1周年" || model.eventName == "恋爱2周年"){

        }else{
            var eventBean = EventModel()
            eventBean.eventName = model.eventName
            eventBean.eventTime = model.eventTime
            eventBean.theme = model.theme
            eventBean.phone = model.phone
            // This reference time comes from TimeTool.getNoHourTime and is reused below as
            // createTime.
            var currenTime = TimeTool().getNoHourTime(System.currentTimeMillis()/1000);


            var eventime = model.happenTime
            var startYearString = TimeTool().timestampToTime2(currenTime.toString(),"yyyy")
            var startYear = startYearString!!.toInt()
            var monthDay = TimeTool().timestampToTime2(eventime.toString(),"MM-dd")
            var endYear = startYear

            // Keeps the month-day of happenTime and places it in the current year. If that is
            // earlier than the reference time, it moves to the next year. For example, a month-day
            // already passed in year Y yields that month-day in Y+1.
            var timestamp = TimeTool().getTimestamp(endYear.toString()+"-"+monthDay,"yyyy-MM-dd")
            var eventendTimestamp = timestamp!!.toLong()
            if (eventendTimestamp<currenTime){
                endYear = endYear+1
                timestamp = TimeTool().getTimestamp(endYear.toString()+"-"+monthDay,"yyyy-MM-dd")
                eventendTimestamp = timestamp!!.toLong()
            }

            eventBean.happenTime = eventendTimestamp


            // For names containing both "恋爱" and "周年", the name is rebuilt from the number of
            // whole 31536000-second spans between eventTime and the new happenTime. For example, a
            // gap of 63072000 seconds gives "恋爱2周年".
            if (model.eventName.contains("恋爱")&&model.eventName.contains("周年")){
                var yearCount = (eventBean.happenTime-eventBean.eventTime)/31536000
                eventBean.eventName = "恋爱"+yearCount+"周年"
            }


            eventBean.isComplete = false
            eventBean.createTime = currenTime
            EventModelManager().insert(eventBean);
        }
    }

    /**
     * Each of the five events keeps eventTime equal to the user's startTime, uses the same theme
     * id and gets a happenTime built from startTime's year, month and day string.
     */
    fun subStartEvent(phone:String){
        var bean = getUserBean(phone)

        var eventTime = bean.startTime
        var monthCurrent = TimeTool().timestampToTime2(eventTime.toString(),"MM")
        var month = monthCurrent!!.toInt()

        var yearCurrent = TimeTool().timestampToTime2(eventTime.toString(),"yyyy")
        var year = yearCurrent!!.toInt()
        var day = TimeTool().timestampToTime2(eventTime.toString(),"dd")

        var eventBean = EventModel()
        var currenTime = System.currentTimeMillis()/1000
        // One month later: month 12 becomes 13, which wraps to month 1 of year+1. The day string
        // is passed through unchanged.
        var eventimeNum = month+1
        var eventimeYearCurrent = year
        if (eventimeNum==13){
            eventimeYearCurrent = eventimeYearCurrent+1;
            eventimeNum = 1
        }
        var timestamp = TimeTool().getTimestamp(eventimeYearCurrent.toString()+"-"+eventimeNum+"-"+day,"yyyy-MM-dd")

        eventBean.createTime =  currenTime
        eventBean.eventTime = eventTime
        eventBean.happenTime = timestamp!!.toLong()
        // A milestone that is already reached when inserted is marked complete.
        eventBean.isComplete = eventBean.happenTime<=currenTime
        eventBean.eventName = "恋爱1个月"
        eventBean.phone = phone
        eventBean.theme = 2131492909.toString()


        var eventManager = EventModelManager()

        eventManager.insert(eventBean);



        var eventBean2 = EventModel()
        var currenTime2 = System.currentTimeMillis()/1000
        // Six months later: for example, month 9 gives 15, which wraps to month 3 of year+1.
        var eventimeNum2 = month+6
        var eventimeYearCurrent2 = year
        if (eventimeNum2>12){
            eventimeYearCurrent2 =eventimeYearCurrent2+1
            eventimeNum2 = eventimeNum2-12
        }
        var timestamp2 = TimeTool().getTimestamp(eventimeYearCurrent2.toString()+"-"+eventimeNum2+"-"+day,"yyyy-MM-dd")


        eventBean2.createTime =  currenTime2
        eventBean2.eventTime = eventTime
        eventBean2.happenTime = timestamp2!!.toLong()
        eventBean2.happenTime
        eventBean2.isComplete = eventBean2.happenTime<=currenTime2
        eventBean2.eventName = "恋爱半年"
        eventBean2.phone = phone
        eventBean2.theme = 2131492909.toString()


        var eventManager2 = EventModelManager()
        eventManager2.insert(eventBean2);



        var eventBean3 = EventModel()
        eventBean3.isComplete = false
        var currenTime3 = System.currentTimeMillis()/1000

        // The anniversaries reuse month and day and advance the year by 1, 2 and 3.
        var timestamp3 = TimeTool().getTimestamp((year+1).toString()+"-"+month+"-"+day,"yyyy-MM-dd")

        eventBean3.createTime =  currenTime3
        eventBean3.eventTime = eventTime
        eventBean3.happenTime = timestamp3!!.toLong()
        eventBean3.isComplete = eventBean3.happenTime<=currenTime3
        eventBean3.eventName = "恋爱1周年"
        eventBean3.phone = phone
        eventBean3.theme = 2131492909.toString()


        var eventManager3 = EventModelManager()
        eventManager3.insert(eventBean3);



        var eventBean4 = EventModel()
        eventBean4.isComplete = false
        var currenTime4 = System.currentTimeMillis()/1000

        var timestamp4 = TimeTool().getTimestamp((year+2).toString()+"-"+month+"-"+day,"yyyy-MM-dd")

        eventBean4.createTime =  currenTime4
        eventBean4.eventTime = eventTime
        eventBean4.happenTime = timestamp4!!.toLong()
        eventBean4.isComplete = eventBean4.happenTime<=currenTime4
        eventBean4.eventName = "恋爱2周年"
        eventBean4.phone = phone
        eventBean4.theme = 2131492909.toString()


        var eventManager4 = EventModelManager()
        eventManager4.insert(eventBean4);



        var eventBean5 = EventModel()
        eventBean5.isComplete = false
        var currenTime5 = System.currentTimeMillis()/1000

        var timestamp5 = TimeTool().getTimestamp((year+3).toString()+"-"+month+"-"+day,"yyyy-MM-dd")

        eventBean5.createTime =  currenTime5
        eventBean5.eventTime = eventTime
        eventBean5.happenTime = timestamp5!!.toLong()
        // Unlike the first four events, completion here is set to false without comparing against
        // now.
        eventBean5.isComplete = false
        eventBean5.eventName = "恋爱3周年"
        eventBean5.phone = phone
        eventBean5.theme = 2131492909.toString()


        var eventManager5 = EventModelManager()
        eventManager5.insert(eventBean5);
    }

}
