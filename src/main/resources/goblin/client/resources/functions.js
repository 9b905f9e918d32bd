// Functions of the exported result pages.
function highlight(row, on) {
  row.className = on ? "highlight" : "";
}
