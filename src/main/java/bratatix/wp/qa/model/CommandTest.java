/*
 * Runs a command script against a base station and checks each reply. run sends the first command,
 * then polls every 100 ms. Each response arrives through commandReceivedResponse, is compared with
 * the expected response at the same index, and triggers the next command. The loop ends when all
 * expected responses have arrived, when stop or the last command clears doRun, or when
 * millisRuntime elapses. The collected text then becomes the result message.
 */
package bratatix.wp.qa.model;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import bratatix.utils.communication.ProgressDelegate;
import bratatix.wp.controller.MessageController;
import bratatix.wp.model.messages.pscommands.PSCommand;
import bratatix.wp.model.messages.pscommands.PSCommandDelegate;
import bratatix.wp.model.messages.pscommands.responses.PSCommandResponse;

public class CommandTest extends BSTest implements PSCommandDelegate{
    protected MessageController messageController;
    protected List<PSCommand> commands;
    protected List<PSCommandResponse> expectedResponses;
    protected int currentCommand;
    protected StringBuilder sbResult;
    protected AtomicInteger totalResponses;
    protected long timeRunning;
    protected Long millisRuntime;

    public CommandTest(ProgressDelegate progressDelegate, MessageController messageController, List<PSCommand> commands, List<PSCommandResponse> expectedResponses, Long millisRuntime) {
        super(progressDelegate);
        this.messageController = messageController;
        this.commands = commands;
        this.expectedResponses = expectedResponses;
        this.currentCommand = 0;
        sbResult = new StringBuilder();
        totalResponses = new AtomicInteger(0);
        timeRunning = 0;
        this.millisRuntime = millisRuntime;
        // The result starts as a success and is turned to failure only by a mismatch or by too few
        // responses.
        testResult.setSuccess(true);
        testResult.setMessage("");
    }

    @Override
    public void commandReceivedResponse(PSCommand command) {
        System.out.println("commandReceivedResponse " + command.getResponse().toString());
        // commands and expectedResponses are matched by index, so expectedResponses needs at least
        // as many entries as the commands that get a response.
        if(!expectedResponses.get(currentCommand).compareResponseData(command.getResponse())){
            testResult.setSuccess(false);
            sbResult.append("Command \"").append(command.toString()).append("\" ").append("expected response \"").append(expectedResponses.get(currentCommand).toString()).append("\" but received \"").append(command.getResponse().toString()).append("\"\n");
        }else{
            sbResult.append("Command \"").append(command.toString()).append("\" ").append("got correct response \"").append(expectedResponses.get(currentCommand).toString()).append("\"\n");
        }
        currentCommand++;
        // The next command is sent before the counter is raised, on the thread that delivered the
        // response.
        sendCurrentCommand();
        totalResponses.set(totalResponses.get() + 1);
    }

    @Override
    public void run() {
        doRun.set(true);
        sendCurrentCommand();
        timeRunning = 0;
        long timeStart = Calendar.getInstance().getTime().getTime();
        boolean finished = false;
        // Example: with three expected responses and millisRuntime 5000, the loop exits after the
        // third response or once about 5000 ms have passed, checked in 100 ms steps.
        while (doRun.get() && totalResponses.get() != expectedResponses.size() && !finished) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timeRunning = Calendar.getInstance().getTime().getTime() - timeStart;
            if (millisRuntime != null && timeRunning > millisRuntime)
                finished = true;
        }
        if(totalResponses.get() != expectedResponses.size()){
            testResult.setSuccess(false);
            sbResult.append("Received less responses than expected.\n");
        }
        testResult.setMessage(sbResult.toString());
        progressDelegate.progressFinished(null);
    }

    protected void sendCurrentCommand(){
        if(currentCommand >= commands.size()){
            // test finished
            doRun.set(false);
        }else{
            System.out.println("Send command " + commands.get(currentCommand).toString());
            messageController.sendMessage(commands.get(currentCommand));
        }
    }
}
