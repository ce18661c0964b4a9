package club.daltelio.ui.web
